package com.cyviria.my.traq;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FragCiCoInfoAreaStart extends Fragment
{	
	private ImageView imageView;
	
    @Override   
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)        
    {           
    	// The layout is inflated without attaching it to the container, because the fragment
    	// manager adds the returned view itself.
    	View view = inflater.inflate(R.layout.frag_cico_info_start, container, false);   
    	
        imageView = (ImageView)view.findViewById(R.id.imageView2);
        
        //create matrix for the manipulation
        Matrix matrix = new Matrix();
        
        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xhaltestelle);
        
        //Die untere Hälfte der originalen Bitmap wird gespiegelt.
        Bitmap mirroredBitmap;
        Canvas finalBitmapCanvas;
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        
        //vertikal spiegeln
        matrix.preScale(1.0f, -1.0f);
        // This takes only the lower half of the source and flips it vertically, so the reflection
        // starts at the image's bottom edge. With integer division, a height of 101 yields 50
        // rows.
        mirroredBitmap = Bitmap.createBitmap(originalBitmap, 0, originalHeight/2, originalWidth, originalHeight/2, matrix, false);
        // The canvas holds the original plus room for a half-height reflection. For example, a
        // height of 100 gives a canvas 150 high.
        Bitmap finalBitmap = Bitmap.createBitmap(originalWidth, (originalHeight + (originalHeight/2)), Bitmap.Config.ARGB_8888);
        finalBitmapCanvas = new Canvas(finalBitmap); 

        //Zuerst wir das originale Bild auf die Canvas gemalt
        finalBitmapCanvas.drawBitmap(originalBitmap, 0, 0, null); 
        //Jetzt wird das gespiegelte Bild drunter gemalt.

        Paint tmpPaint = new Paint();

        // The reflection starts 4 px below the original, leaving a gap. Its last 4 rows fall
        // outside the canvas and are clipped: with h=100 it covers rows 104 to 153 on a canvas
        // that ends at 150.
        finalBitmapCanvas.drawBitmap(mirroredBitmap, 0, originalHeight + 4, null);

        // Das gespiegelte Bild wird nach unten hin durchsichtiger.
        // Dazu wird ein Rechteck mit vertikalem Verlauf per DST_IN über das gespiegelte Bild gemalt.
        Paint paint = new Paint(); 
        // The gradient runs from alpha 0x70 at the original's bottom edge to fully transparent
        // just past the canvas end. The reflection therefore starts at most about 44% opaque and
        // fades out downwards.
        final LinearGradient shader =  new LinearGradient(0, originalHeight,
        		0, (finalBitmap.getHeight() + 4), 0x70FFFFFF, 0x00FFFFFF,
        		android.graphics.Shader.TileMode.CLAMP); 

        paint.setShader(shader);
        // DST_IN keeps the pixels already drawn but multiplies their alpha by the gradient's
        // alpha. This must come after the reflection is drawn, or there is nothing to fade.
        paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));

        // The rectangle starts at the original's bottom, so the original image itself stays at
        // full opacity.
        finalBitmapCanvas.drawRect(0, originalHeight , originalWidth, finalBitmap.getHeight() + 4 , paint);


        // Setzt die gesamte Bitmap in das Bild-Feld ein
        imageView.setImageBitmap(finalBitmap);

        return view;
    }
    
}
