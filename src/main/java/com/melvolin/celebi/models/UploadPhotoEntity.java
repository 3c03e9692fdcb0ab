package com.melvolin.celebi.models;

import java.io.Serializable;

/**
 * Row type of the upload photo list.
 */
public class UploadPhotoEntity implements Serializable {
}
