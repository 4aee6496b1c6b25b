package com.base.upload.media.model;

/**
 * 本地相册(图片所在目录): 名称与其中的图片
 */
public class MediaAlbum extends UploadMediaGroup {
}
