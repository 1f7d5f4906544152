package save;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.webkit.WebView;

import com.lzy.okserver.model.ProgressExtra1;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import document.FileUriResult;
import download.DownloadItem;
import download.DownloadManager2;
import event.DownloadTaskEvent;
import files.FileUriHelper;
import storage.StorageConfig;

/**
 * Saves the page of a WebView as a PDF in the download folder and lists it with the downloads,
 * under the page's URL.
 */
public class PdfExporter {

    /**
     * Runs on the main thread (the WebView draws there). The page is cut into A4-shaped pages as
     * wide as the view.
     */
    public static void exportPdf(Activity activity, WebView webView, String fileName) {
        String name = fileName.toLowerCase().endsWith(".pdf") ? fileName : fileName + ".pdf";
        String folderPath = StorageConfig.getInstance().getDownloadPath();
        String folderUri = StorageConfig.getInstance().getDownloadUri();
        File file = new File(folderPath, name);

        int width = Math.max(webView.getWidth(), 1);
        int pageHeight = width * 297 / 210;
        int contentHeight = Math.max((int) (webView.getContentHeight() * webView.getScale()), webView.getHeight());
        PdfDocument document = new PdfDocument();
        for (int top = 0, number = 1; top < Math.max(contentHeight, 1); top += pageHeight, number++) {
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(width, pageHeight, number).create());
            Canvas canvas = page.getCanvas();
            canvas.translate(0, -top);
            webView.draw(canvas);
            document.finishPage(page);
        }

        FileUriResult target = FileUriHelper.findDocument(file, true, folderPath, folderUri, "application/pdf");
        OutputStream out = null;
        try {
            if ("file".equals(target.getUri().getScheme())) {
                out = new FileOutputStream(file);
            } else {
                out = activity.getContentResolver().openOutputStream(target.getUri());
            }
            if (out == null) {
                return;
            }
            document.writeTo(out);
        } catch (IOException e) {
            return;
        } finally {
            document.close();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }

        DownloadItem item = new DownloadItem();
        item.sourceName = webView.getUrl();
        item.taskKey = item.sourceName + "_" + System.currentTimeMillis();
        item.folderPath = folderPath;
        item.fileName = name;
        item.filePath = file.getPath();
        item.totalLength = file.length();
        item.downloadedLength = item.totalLength;
        item.progress = 1f;
        item.status = DownloadItem.STATUS_FINISH;
        ProgressExtra1 extra = new ProgressExtra1(item.taskKey);
        extra.mMimeType = "application/pdf";
        extra.mFolderAbsolutePath = folderPath;
        extra.mFolderContentUri = folderUri;
        item.extra = extra;
        DownloadManager2.getInstance().addTask(item);
        EventBus.getDefault().post(new DownloadTaskEvent(item));
    }
}
