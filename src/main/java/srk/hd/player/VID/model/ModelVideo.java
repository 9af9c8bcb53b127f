/*
 * Holds one video's metadata as a serializable bean whose fields carry Gson annotations mapping
 * them to JSON keys such as VideoID and File_Size, plus a local favourite flag. Instances are
 * filled either through setters or by the nested Builder, which writes the fields directly;
 * DatabaseHandler builds them with setters and marks them as favourites.
 */
package srk.hd.player.VID.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ModelVideo implements Serializable {

    @Expose
    @SerializedName("ViewType")
    private String viewType;

    @Expose
    @SerializedName("VideoID")
    private String videoID;

    @Expose
    @SerializedName("Title")
    private String title;

    @Expose
    @SerializedName("ThumbImage")
    private String thumbImage;

    @Expose
    @SerializedName("VideoPath")
    private String videoPath;

    @Expose
    @SerializedName("Tags")
    private String tags;

    @Expose
    @SerializedName("Likes")
    private String likes;

    /**
     * Stays 0 when the JSON has no File_Size key or when the Builder's withFileSize is never
     * called, since Builder.mFileSize also defaults to 0.
     */
    @Expose
    @SerializedName("File_Size")
    private long fileSize = 0;

    private boolean isFav = false;

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean fav) {
        isFav = fav;
    }

    /**
     * Leaves out viewType and fileSize, so two objects that differ only in those fields print the
     * same text.
     */
    @Override
    public String toString() {
        return "ModelVideo{" +
                "videoID='" + videoID + '\'' +
                ", title='" + title + '\'' +
                ", thumbImage='" + thumbImage + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", tags='" + tags + '\'' +
                ", likes='" + likes + '\'' +
                ", isFav=" + isFav +
                '}';
    }

    /**
     * Fluent builder: each withX call stores one value and returns this so calls can chain, and
     * build copies everything into a new ModelVideo. The built object always has isFav false, and
     * any field whose withX was never called stays null, or 0 for the file size.
     */
    public static class Builder {

        private long mFileSize;
        private String mLikes;
        private String mTags;
        private String mThumbImage;
        private String mTitle;
        private String mVideoID;
        private String mViewType;
        private String mVideoPath;

        public Builder withLikes(String likes) {
            this.mLikes = likes;
            return this;
        }

        public Builder withTags(String tags) {
            this.mTags = tags;
            return this;
        }

        public Builder withThumbImage(String thumbImage) {
            this.mThumbImage = thumbImage;
            return this;
        }

        public Builder withTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder withVideoID(String videoID) {
            this.mVideoID = videoID;
            return this;
        }

        public Builder withVideoPath(String videoPath) {
            this.mVideoPath = videoPath;
            return this;
        }

        public Builder withFileSize(long fileSize) {
            this.mFileSize = fileSize;
            return this;
        }

        /**
         * Writes the private fields directly, which a nested class may do, so the setters are
         * bypassed; each call returns a fresh instance, so one Builder can produce several
         * separate objects.
         */
        public ModelVideo build() {
            ModelVideo modelVideo = new ModelVideo();
            modelVideo.likes = this.mLikes;
            modelVideo.tags = this.mTags;
            modelVideo.thumbImage = this.mThumbImage;
            modelVideo.title = this.mTitle;
            modelVideo.videoID = this.mVideoID;
            modelVideo.viewType = this.mViewType;
            modelVideo.videoPath = this.mVideoPath;
            modelVideo.fileSize = this.mFileSize;
            return modelVideo;
        }

    }
}
