/*
 * Shows a QR code holding fixed payment details in the ST00012 text format, with the driver's call
 * name from settings appended as the payer's account field. The code is built each time the
 * activity starts: the text is encoded with the ZXing QR writer into a bit matrix, which is copied
 * pixel by pixel into a bitmap shown in the image view. Any encoding failure is only logged, and
 * the image then stays unset.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.quavilia.taxi42.mobile.driver.Log42;
import org.quavilia.taxi42.mobile.driver.R;

import java.util.Collections;

public class QRCodeActivity extends CommonActivity {
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class has already decided to finish, no layout is set and imageView stays
        // null.
        if (isFinishing())
            return;

        setContentView(R.layout.qrcode_activity);
        imageView = (ImageView) findViewById(R.id.qrcode_image);
    }

    @Override
    protected void onActivityStartedAsync() {
        super.onActivityStarted();

        QRCodeWriter writer = new QRCodeWriter();
        try {
            // Payment details in the ST00012 format, with the driver's call name as the payer account
            String s = "ST00012|" +
                    "Name=ООО «Пример Сервис»|" +
                    "PersonalAcc=40702810000000000001|" +
                    "BankName=Ивановское отделение №8639|" +
                    "BIC=042406608|" +
                    "CorrespAcc=30101810000000000608|" +
                    "PayeeINN=7700000000|" +
                    "Category=Информационные услуги|" +
                    "PersAcc=" + settings().getCallName();

            // 300x300 is requested, but the bitmap is sized from the matrix the writer actually
            // returns. The text goes as UTF-8, as its ST00012 header declares.
            BitMatrix bitMatrix = writer.encode(s, BarcodeFormat.QR_CODE, 300, 300,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            // The bitmap takes the matrix's own dimensions, so each module of the QR code maps to
            // exactly one pixel of the returned matrix.
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Set bits become black pixels and clear bits white; RGB_565 is enough because
                    // only these two colours occur.
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            imageView.setImageBitmap(bmp);
        } catch (Exception e) {
            // On failure the error is logged and nothing is shown to the driver.
            Log42.e("Ошибка генерации QR-кода", e);
        }
    }
}
