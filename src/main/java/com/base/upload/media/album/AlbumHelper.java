package com.base.upload.media.album;

import android.content.Context;

import com.base.upload.media.model.MediaAlbum;
import com.base.upload.media.model.UploadMediaGroup;
import com.base.upload.media.repository.VideoRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地相册列表, 与图片目录页(ImageFolderActivity)的顺序一致, 数据来自 VideoRepository
 */
public class AlbumHelper {

    /**
     * Single process-wide instance. getInstance is synchronized so that two first calls still
     * create only one.
     */
    private static AlbumHelper instance;
    private VideoRepository repository;

    public static synchronized AlbumHelper getInstance() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    private AlbumHelper() {
        repository = VideoRepository.getInstance();
    }

    /**
     * Must run before getAlbums. Without it the repository query fails inside its try and the
     * album list comes back empty.
     */
    public void init(Context context) {
        repository.init(context);
    }

    public List<MediaAlbum> getAlbums(boolean isAll) {
        List<MediaAlbum> albums = new ArrayList<MediaAlbum>();
        for (UploadMediaGroup group : repository.getImageFolders(isAll)) {
            // The cast holds because getImageFolders only ever creates MediaAlbum instances.
            albums.add((MediaAlbum) group);
        }
        return albums;
    }
}
