package com.android.remindmessage.bean;

import java.util.List;

/**
 * What the reminder server sends: its list of pushes.
 */
public class RemindMessageBean {

    public List<Push> data;

    public static class Push {
        private int pushId;
        private String title;
        private String iconUrl;
        /**
         * 0 shows the brand's bundled icon, else iconUrl is downloaded.
         */
        private int isDownloadIcon;
        /**
         * HTML.
         */
        private String downloadDesc1;
        private String downloadDesc2;
        private String downloadUrl;

        public int getPushId() {
            return pushId;
        }

        public String getTitle() {
            return title;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public int getIsDownloadIcon() {
            return isDownloadIcon;
        }

        public String getDownloadDesc1() {
            return downloadDesc1;
        }

        public String getDownloadDesc2() {
            return downloadDesc2;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
