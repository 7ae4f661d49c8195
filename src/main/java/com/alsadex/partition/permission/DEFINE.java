/*
 * Permission groups shared by implementing activities; they are compared with Arrays.equals, so
 * element order matters.
 */
package com.alsadex.partition.permission;

import android.Manifest;

public interface DEFINE {
    final String[] SAVEPERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    final String[] PACKAGEPERMISSIONS = {Manifest.permission.INSTALL_PACKAGES, Manifest.permission.DELETE_PACKAGES};

}
