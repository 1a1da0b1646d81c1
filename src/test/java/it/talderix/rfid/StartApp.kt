package it.talderix.rfid

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ImageView

import java.io.FileOutputStream

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric, its host here (see the README): the launcher's activity by its
 * launcher intent, then saves a picture of the screen as target/screen.png. It is no test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val activity = launch().get()
        waitFor { activity.findViewById<ImageView>(R.id.image1).drawable }
        val screen = activity.window.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        FileOutputStream("target/screen.png").use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("started ${activity.javaClass.name}; picture of the screen: target/screen.png")
    }
}
