// Stand-in for ShareSDK (not the vendor code).
package cn.sharesdk.framework;

/** A place to share to, known by its name. */
public class Platform {

    public static final int SHARE_WEBPAGE = 4;

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** What is shared. */
    public static class ShareParams {

        private String title;
        private String text;
        private String imagePath;
        private String url;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /** The chooser shares the text and url only: these are not kept. */
        public void setTitleUrl(String titleUrl) {
        }

        public void setSiteUrl(String siteUrl) {
        }

        public void setShareType(int shareType) {
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getUrl() {
            return url;
        }
    }
}
