/*
 * OkHttp callback that streams a download to disk. The body is copied to a ".tmp" file next to the
 * target and renamed on success. Progress percentages, changes in status and failures all go to
 * the DownloadListener.
 */
package com.pelnoro.appnetmodule;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Writes a downloaded body to its file, through a ".tmp" file renamed at the end, and reports the
 * progress, against the given size or else the Content-Length, to the listener.
 */
public class DownloadResponse implements Callback {
    private final File target;
    private final String size;
    private final DownloadListener listener;

    public DownloadResponse(File target, String size, DownloadListener listener) {
        this.target = target;
        this.size = size;
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        listener.loadfail(e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        // An error reply is reported with its code and closed without touching any file.
        if (!response.isSuccessful()) {
            listener.fail(response.code(), response.message());
            response.close();
            return;
        }
        File tmp = new File(target.getPath() + ".tmp");
        // A given size, such as "20000", is used instead of the Content-Length. Content-Length is
        // -1 when unknown, and progress then stays 0.
        long total = TextUtils.isEmpty(size) ? response.body().contentLength() : Long.parseLong(size.trim());
        try (InputStream in = response.body().byteStream()) {
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                long written = 0;
                int lastPercent = -1;
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                    written += count;
                    // With a total of 20000, a first read of 8192 bytes gives 819200 / 20000 = 40.
                    // The min caps the percent at 100 when more bytes arrive than the total.
                    int percent = total > 0 ? (int) Math.min(100, written * 100 / total) : 0;
                    // Only changed percentages are reported, so small reads do not flood the
                    // LiveData.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.loading(percent);
                    }
                }
            }
            // The target file only ever appears complete, because it is written under the
            // temporary name first.
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot rename " + tmp);
            }
            listener.complete(target.getPath());
        } catch (IOException e) {
            // On any I/O failure the partial temporary file is removed before the failure is
            // reported.
            tmp.delete();
            listener.loadfail(e.getMessage());
        }
    }
}
