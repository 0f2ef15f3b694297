/*
 * Checks EditAudioActivity's trimming rules and output using a synthetic WAV file. wav writes a
 * 44-byte PCM header followed by 16-bit mono samples at 8000 Hz. open passes that path, the BARS
 * wave type, position 4 and a 600 by 600 photo as JSON. The NATIVE graphics mode makes Robolectric
 * draw real bitmaps, so the wave image can be decoded and measured. The tests move markers through
 * moveMarker and read startSeconds and endSeconds.
 */
package com.alvalin.instachap.edit

import android.content.Intent
import android.view.View
import com.alvalin.instachap.R
import com.alvalin.instachap.controller.edit.EditAudioActivity
import com.alvalin.instachap.edit.EditFixtures.app
import com.alvalin.instachap.edit.EditFixtures.photo
import com.alvalin.instachap.edit.EditFixtures.waitFor
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.SoundWaveType
import com.google.gson.Gson
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sin

/** The audio editor's rules: a picked sound is cut to 30–60 s, its wave drawn on the photo. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AudioEditTest {
    companion object {
        /** A mono 16-bit 8 kHz WAV of the given length whose loudness rises and falls. */
        fun wav(name: String, seconds: Int): File {
            val rate = 8000
            // Two bytes per sample. For example, 90 s gives 8000 × 90 × 2 = 1,440,000 bytes.
            val data = ByteBuffer.allocate(rate * seconds * 2).order(ByteOrder.LITTLE_ENDIAN)
            for (i in 0 until rate * seconds) {
                data.putShort((sin(i * 0.3) * 16000 * (0.5 + 0.5 * sin(i / 4000.0))).toInt().toShort())
            }
            // RIFF size is 36 plus the data length. The fmt chunk is 16 bytes: format 1 (PCM), 1
            // channel, the rate, rate × 2 bytes per second, block align 2 and 16 bits. The data
            // chunk length follows.
            val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray())
                .putInt(36 + data.capacity()).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
                .putInt(rate).putInt(rate * 2).putShort(2).putShort(16).put("data".toByteArray()).putInt(data.capacity())
            val file = File(app.cacheDir, name)
            file.writeBytes(header.array() + data.array())
            return file
        }
    }

    private fun open(seconds: Int): EditAudioActivity {
        val image = ImageObject(photo("sound.jpg", 600, 600))
        val intent = Intent(app, EditAudioActivity::class.java)
            .putExtra("data", wav("in$seconds.wav", seconds).path)
            .putExtra("sound_wave_type", SoundWaveType.BARS)
            .putExtra("position", 4)
            .putExtra("image", Gson().toJson(image))
        return Robolectric.buildActivity(EditAudioActivity::class.java, intent).setup().get()
    }

    @Test
    fun markersKeepThePartBetweenThirtyAndSixtySeconds() {
        val activity = open(90)
        // For a 90 s sound the range starts at 0 to 60 s.
        assertEquals(0f, activity.startSeconds)
        assertEquals(60f, activity.endSeconds)
        waitFor("markers") { true }
        val end = activity.findViewById<View>(R.id.endMarker)
        // 60 of 90 s puts the end marker's centre at two thirds of the waveform width, within 1
        // px.
        assertEquals(activity.findViewById<View>(R.id.waveformImageView).width * 2 / 3f, end.translationX + end.width / 2f, 1f)
        // An end at 85 with the start at 0 would span 85 s, over the 60 s limit, so the end stays
        // at 60.
        activity.moveMarker(false, 85f)
        assertEquals(60f, activity.endSeconds)
        // A start at 50 would leave 10 s, under 30, so the start stops at 60 − 30 = 30.
        activity.moveMarker(true, 50f)
        assertEquals(30f, activity.startSeconds)
        // With the start at 30, an end at 85 spans 55 s, which is allowed.
        activity.moveMarker(false, 85f)
        assertEquals(85f, activity.endSeconds)
        // A start at 0 would span 85 s, so it clamps to 85 − 60 = 25.
        activity.moveMarker(true, 0f)
        assertEquals(25f, activity.startSeconds)
    }

    @Test
    fun doneWritesThePartAndTheWaveImage() {
        val activity = open(90)
        // 20 to 55 s keeps 35 s.
        activity.moveMarker(true, 20f)
        activity.moveMarker(false, 55f)
        activity.findViewById<View>(R.id.confirmTextView).performClick()
        waitFor("result") { activity.isFinishing }
        val result = shadowOf(activity).resultIntent
        assertEquals(4, result.getIntExtra("position", -1))
        val part = File(result.getStringExtra("images_audio_path")!!)
        // 44 header bytes + 35 s × 8000 samples × 2 bytes = 560,044 bytes.
        assertEquals(44L + 35 * 8000 * 2, part.length())
        val wave = android.graphics.BitmapFactory.decodeFile(result.getStringExtra("axot_path"))
        // The wave image must be as wide as the 600-pixel photo.
        assertEquals(600, wave.width)
    }
}
