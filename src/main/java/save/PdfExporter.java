/*
 * Renders a WebView into a multi-page PDF and registers the result as a finished download.
 * exportPdf cuts the view into page bitmaps, keeps them in memory as JPEG bytes, and resolves the
 * target through FileUriHelper. It writes the bytes from writePdf to a file or content stream, and
 * only on success builds a finished DownloadItem and posts a DownloadTaskEvent. writePdf builds
 * the whole document in memory, objects first and the cross-reference table last.
 */
package save;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import document.FileUriResult;
import download.DownloadExtra;
import download.DownloadItem;
import download.DownloadEngine;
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
        // The case-insensitive check keeps "Page.PDF" as it is, while "page" becomes "page.pdf".
        String name = fileName.toLowerCase().endsWith(".pdf") ? fileName : fileName + ".pdf";
        String folderPath = StorageConfig.getInstance().getDownloadPath();
        String folderUri = StorageConfig.getInstance().getDownloadUri();
        File file = new File(folderPath, name);

        // At least 1, so a view that is not laid out still gives a valid bitmap size.
        int width = Math.max(webView.getWidth(), 1);
        // A4 ratio of 297 to 210 in integer math: a width of 1080 gives 1080 * 297 / 210 = 1527.
        int pageHeight = width * 297 / 210;
        // Content height is scaled to view pixels and is never less than the view's height, so a
        // short page still fills one page. A content height of 2000 at scale 2.0 gives 4000, which
        // the loop cuts at 0, 1527 and 3054 into 3 pages.
        int contentHeight = Math.max((int) (webView.getContentHeight() * webView.getScale()), webView.getHeight());
        // Each page is a picture of its slice of the page, so the file needs no PDF renderer.
        List<byte[]> pages = new ArrayList<>();
        // Comparing against Math.max(contentHeight, 1) guarantees at least one page.
        for (int top = 0; top < Math.max(contentHeight, 1); top += pageHeight) {
            Bitmap bitmap = Bitmap.createBitmap(width, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            // Shifting the canvas up by top puts the slice that starts at that offset onto the
            // bitmap. The white fill shows below the end of the content on the last page.
            canvas.translate(0, -top);
            webView.draw(canvas);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            // Frees the pixels at once, so only one full bitmap exists at a time while the JPEG
            // bytes of all pages add up.
            bitmap.recycle();
            pages.add(jpeg.toByteArray());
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
                // A null stream ends the export without listing anything; the finally block still
                // runs.
                return;
            }
            writePdf(pages, width, pageHeight, out);
        } catch (IOException e) {
            // A failed write also returns before the item is created, so a half-written file is
            // never listed.
            return;
        } finally {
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
        // The length is read from the path after the stream has closed. Status FINISH with
        // progress 1 makes the list show the file as complete.
        item.totalLength = file.length();
        item.downloadedLength = item.totalLength;
        item.progress = 1f;
        item.status = DownloadItem.STATUS_FINISH;
        DownloadExtra extra = new DownloadExtra(item.taskKey);
        extra.mMimeType = "application/pdf";
        extra.mFolderAbsolutePath = folderPath;
        extra.mFolderContentUri = folderUri;
        item.extra = extra;
        DownloadEngine.getInstance().addTask(item);
        EventBus.getDefault().post(new DownloadTaskEvent(item));
    }

    /**
     * Writes a PDF whose pages each show one JPEG picture at full size: the catalog (object 1), the
     * page tree (2), then for page i its page (3i + 3), its drawing (3i + 4) and its picture (3i + 5).
     */
    private static void writePdf(List<byte[]> pages, int width, int height, OutputStream out) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(3 * i + 3).append(" 0 R ");
        }
        ascii(pdf, "%PDF-1.4\n");
        // offsets holds byte positions in object-number order starting with object 1, so entry k
        // belongs to object k + 1 and the xref table can list them in sequence.
        offsets.add(pdf.size());
        ascii(pdf, "1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n");
        offsets.add(pdf.size());
        ascii(pdf, "2 0 obj <</Type /Pages /Count " + pages.size() + " /Kids [" + kids + "]>> endobj\n");
        for (int i = 0; i < pages.size(); i++) {
            int page = 3 * i + 3;
            // The cm matrix scales the image's unit square to width by height, so one pixel maps
            // to one point and the picture fills the MediaBox.
            String drawing = "q " + width + " 0 0 " + height + " 0 0 cm /Im0 Do Q";
            offsets.add(pdf.size());
            ascii(pdf, page + " 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] /Resources <</XObject <</Im0 "
                    + (page + 2) + " 0 R>>>> /Contents " + (page + 1) + " 0 R>> endobj\n");
            offsets.add(pdf.size());
            // The length counts characters, which equals bytes because the drawing text is ASCII.
            ascii(pdf, (page + 1) + " 0 obj <</Length " + drawing.length() + ">> stream\n" + drawing + "\nendstream endobj\n");
            offsets.add(pdf.size());
            ascii(pdf, (page + 2) + " 0 obj <</Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + pages.get(i).length + ">> stream\n");
            pdf.write(pages.get(i));
            ascii(pdf, "\nendstream endobj\n");
        }
        int xref = pdf.size();
        // The count includes the required free entry for object 0: two pages give 2 + 6 = 8
        // offsets and so 9 entries.
        ascii(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each entry is exactly 20 bytes: ten offset digits, a space, the generation, a space,
            // n, a space and the newline.
            ascii(pdf, String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        ascii(pdf, "trailer <</Size " + (offsets.size() + 1) + " /Root 1 0 R>>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    private static void ascii(ByteArrayOutputStream out, String text) {
        // Writes one byte per character, which holds because every string passed here is ASCII.
        out.write(text.getBytes(StandardCharsets.US_ASCII), 0, text.length());
    }
}
