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

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        /** The chooser shares the text, which carries the link: these are not kept. */
        public void setUrl(String url) {
        }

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
    }
}
