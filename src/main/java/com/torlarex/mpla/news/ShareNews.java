package com.torlarex.mpla.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.android.volley.toolbox.ImageLoader;
import com.torlarex.mpla.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Builds a send intent for one news item and opens the app chooser.
 */
public class ShareNews {

    public static void onClickShare(ImageLoader.ImageCache imageCache, Noticia noticia, Context context) {
        //  Create an intent for share news
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");

        try {
            //  Get the cached bitmap to be sent
            Bitmap icon = imageCache.getBitmap("#W236#H236#S6" + noticia.getImage());

            //  Add image to the intent
            if (icon != null) {
                String fileName = noticia.getImage().substring(noticia.getImage().lastIndexOf("/"));

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Encoded as JPEG at quality 100 to match the image/jpeg type set above.
                icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                File f = new File(Environment.getExternalStorageDirectory() + File.separator + fileName);

                // The image goes with the intent only once its file is written and closed.
                try {
                    f.createNewFile();
                    FileOutputStream fo = new FileOutputStream(f);
                    fo.write(bytes.toByteArray());
                    fo.close();
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                } catch (IOException e) {
                }
            }
        } catch (Exception e) { }

        //  Add subject and text to the intent
        intent.putExtra(Intent.EXTRA_SUBJECT, noticia.getTitle());
        // Title and description are added whether or not an image was attached.
        intent.putExtra(Intent.EXTRA_TEXT, noticia.getDescription());

        //  Open the new activity with the application options
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_with)));
    }
}
