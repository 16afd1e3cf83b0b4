package com.cropImage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jalmevik.teamie.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the crop-image module's CropImageActivity: shows the picture at "image-path"; the
 * save button crops its centred largest rectangle of aspect "aspectX":"aspectY", scales it to
 * "outputX" x "outputY", writes it as a JPEG to the file URI "output-path" and returns RESULT_OK.
 * The discard button cancels.
 */
public class CropImageActivity extends Activity {
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropimage);
        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("image-path"));
        if (bitmap == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.image)).setImageBitmap(bitmap);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void save() {
        Intent extras = getIntent();
        int aspectX = extras.getIntExtra("aspectX", 1);
        int aspectY = extras.getIntExtra("aspectY", 1);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The crop box is always centred in this stub, while the crop-image module lets the user
        // move and resize it.
        if (width * aspectY > height * aspectX) {
            width = height * aspectX / aspectY;
        } else {
            height = width * aspectY / aspectX;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);
        Bitmap output = Bitmap.createScaledBitmap(cropped, extras.getIntExtra("outputX", width),
                extras.getIntExtra("outputY", height), true);
        File file = new File(Uri.parse(extras.getStringExtra("output-path")).getPath());
        try {
            FileOutputStream out = new FileOutputStream(file);
            output.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)).putExtra("image-path", file.getPath()));
        finish();
    }
}
