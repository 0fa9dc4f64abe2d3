/*
 * Shows one picture full screen. The toolbar takes the "title" extra, and Picasso loads the
 * "image" URL into the view, showing the app-wide chat placeholder until the picture arrives.
 */
package com.prineria.chato.sdk.app.photopreview

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.prineria.chato.sdk.R
import com.prineria.chato.sdk.module.core.ChatoBaseApplication
import com.squareup.picasso.Picasso

/**
 * A shared picture on the whole screen: extras "title" and "image" (its URL).
 */
class ImageViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_view)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = intent.getStringExtra("title")
        toolbar.setNavigationIcon(R.drawable.ic_chat_back)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Picasso loads in the background and sets the image when done; the placeholder comes from
        // ChatoBaseApplication's single instance.
        Picasso.get().load(intent.getStringExtra("image"))
            .placeholder(ChatoBaseApplication.getInstance().chatoPlaceholder)
            .into(findViewById<ImageView>(R.id.ivImage))
    }
}
