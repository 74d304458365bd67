package com.galdelio.sszq.common.entities;

/**
 * An image or video shown in a description grid. type 1 is an image, 2 a video (imgUrl is then
 * its preview); file_size is the video size in bytes.
 */
public class ImgOrVideoDescriptionModel {

    private int type;
    private String imgUrl;
    private String videoUrl;
    private long file_size;

    public ImgOrVideoDescriptionModel() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }
}
