/*
 * Pairs a downloaded file's path with its MIME type as one value.
 */
package com.rennofen.app

data class TrackedDownload(
    val filePath: String,
    val mimeType: String,
)
