package cn.lorvaria.minecraftchina.data;

/**
 * The cundangView answer, filled by Gson: the HTML body and the gallery image URLs.
 */
public class ModDeatails {
    private String body;
    /**
     * Null when the answer has no imgurls key, since Gson leaves missing fields unset.
     */
    private String[] imgurls;

    public String getBody() {
        return body;
    }

    /**
     * Returns the array itself, not a copy.
     */
    public String[] getImgurls() {
        return imgurls;
    }
}
