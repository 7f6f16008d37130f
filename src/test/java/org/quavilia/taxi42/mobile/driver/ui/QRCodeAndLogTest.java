/*
 * The first test opens the QR screen from the bonus balance, decodes its bitmap with ZXing and
 * compares the whole payload, whose last field is the call name. The second test opens the log
 * from the connection text. It shows that a line written on another thread appears at the end of
 * the list, and that clearing empties both Log42 and the list. Sending with no mail app gives an
 * error toast. Once a mail activity is registered, sending yields an ACTION_SEND intent whose
 * stream is a provider URI for a zip in the app's files directory.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.quavilia.taxi42.mobile.driver.Log42;
import org.quavilia.taxi42.mobile.driver.R;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

/** The payment QR code; the log, live, cleared and sent by e-mail. */
public class QRCodeAndLogTest extends AppScenario {

    @Test
    public void qrCodeCarriesTheCallNameAsPayerAccount() throws Exception {
        startAs("101", "1111").findViewById(R.id.bonus_balance).performClick();
        QRCodeActivity qr = await(QRCodeActivity.class);
        ImageView image = qr.findViewById(R.id.qrcode_image);
        // The image is set asynchronously, so the test waits for a drawable before reading it.
        assertTrue(waitFor(() -> image.getDrawable() != null));
        Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row with a stride of the width, which is the layout
        // RGBLuminanceSource expects; the decode throws if no QR code is found.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
        // The payload's fields are separated by "|", and PersAcc carries the call name 101.
        assertEquals("ST00012|Name=ООО «Пример Сервис»|PersonalAcc=40702810000000000001"
                + "|BankName=Ивановское отделение №8639|BIC=042406608|CorrespAcc=30101810000000000608"
                + "|PayeeINN=7700000000|Category=Информационные услуги|PersAcc=101", text);
    }

    @Test
    public void logFollowsLiveClearsAndIsSentZipped() throws Exception {
        startAs("101", "1111").findViewById(R.id.connection_text).performClick();
        LogActivity log = await(LogActivity.class);
        RecyclerView list = log.findViewById(R.id.log_list_view);
        // a line written on another thread shows at the end of the open list
        Thread writer = new Thread(() -> Log42.d("строка из фона"));
        // Joining the writer means the line is already in Log42 before the wait starts.
        writer.start();
        writer.join();
        assertTrue(waitFor(() -> lastShown(list).endsWith("строка из фона")));

        log.findViewById(R.id.clear_log_button).performClick();
        awaitDialog().findViewById(R.id.yes_button).performClick();
        // The confirmed clear empties Log42 at once, with no wait needed.
        assertEquals(0, Log42.getLogItems().size());
        Log42.d("после очистки");
        // Exactly one child proves the cleared entries are gone from the list and only the new
        // line shows.
        assertTrue(waitFor(() -> list.getChildCount() == 1 && lastShown(list).endsWith("после очистки")));

        // no mail app: refused with a message
        log.findViewById(R.id.send_log_button).performClick();
        awaitDialog().findViewById(R.id.yes_button).performClick();
        // No activity resolves the mail intent yet, so the send fails with this toast.
        assertEquals("Не удалось отправить журнал (ошибка: Не удалось найти приложение для отправки эл. почты)",
                ShadowToast.getTextOfLatestToast());

        // a mail app, as the device would have one: the zipped log goes as its attachment
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // The activity gets filters for both SENDTO with mailto and SEND, each with the DEFAULT
        // category that implicit activity starts require.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND); // Robolectric resolves the intent, not its selector
        for (IntentFilter filter : new IntentFilter[]{mailto, send}) {
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        }
        log.findViewById(R.id.send_log_button).performClick();
        awaitDialog().findViewById(R.id.yes_button).performClick();
        // The send goes through asynchronously, so the test waits until the latest intent that
        // left the app is an ACTION_SEND.
        assertTrue(waitFor(() -> Intent.ACTION_SEND.equals(device.external.get(device.external.size() - 1).getAction())));
        Intent sent = device.external.get(device.external.size() - 1);
        // The subject is checked only up to the bracket after the call name.
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("[TaxiDriver-LOG] 101 ("));
        Uri zip = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority names the app's FileProvider, and the URI's last path segment is the zip's
        // file name.
        assertEquals("org.quavilia.taxi42.mobile.driver.provider", zip.getAuthority());
        // the provider's files-path: the zip in the app's files directory
        try (ZipInputStream z = new ZipInputStream(new FileInputStream(new File(app.getFilesDir(), zip.getLastPathSegment())))) {
            // The zip holds log42.txt as its first entry.
            assertEquals("log42.txt", z.getNextEntry().getName());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            z.transferTo(out);
            String body = out.toString("UTF-8");
            // The body is passed as the failure message; it starts with the settings dump and
            // holds the line written after clearing.
            assertTrue(body, body.startsWith("Settings{callName='101'") && body.contains("после очистки\n"));
        }
    }

    private static String lastShown(RecyclerView list) {
        // Scrolling to the last item and then measuring and laying out by hand at 480x800 creates
        // the child views, so the last visible row can be read.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        int n = list.getChildCount();
        // Returns an empty string when no row has been laid out.
        return n == 0 ? "" : ((TextView) list.getChildAt(n - 1)).getText().toString();
    }
}
