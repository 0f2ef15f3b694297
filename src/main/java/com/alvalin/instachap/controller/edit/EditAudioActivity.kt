/*
 * Decodes the chosen audio once into mono 16-bit samples in pcm, which every later step reads. All
 * marker callbacks end in moveMarker, which clamps startSeconds or endSeconds and repositions both
 * markers; play and confirm then read those two times. Playback goes back to the source file
 * through MediaPlayer, while confirm cuts the selected samples out of pcm, writes them as a new
 * WAV and turns the same span's 40 ms peaks into the wave image on a worker thread, then returns
 * the result on the UI thread.
 */
package com.alvalin.instachap.controller.edit

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util.AppUtils
import base.BaseActivity
import com.alvalin.instachap.R
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.SoundWaveType
import com.alvalin.instachap.utils.AudioUtils
import com.alvalin.instachap.utils.MarkerView
import com.google.gson.Gson
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Picks 30 to 60 seconds of a chosen audio file for a photo, the same length a recording may have.
 * The start and end markers bound the part; Done writes that part as a WAV file, draws its wave onto
 * the photo with AppUtils.generateWaveImage and returns both paths.
 *
 * In: `data` (audio path), `sound_wave_type`, `position`, `image` (ImageObject JSON).
 * Out (RESULT_OK): `images_audio_path`, `position`, `axot_path` (the photo with the wave).
 */
class EditAudioActivity : BaseActivity(), MarkerView.MarkerListener {

    companion object {
        const val MIN_SECONDS = 30
        const val MAX_SECONDS = 60
        /** One level per 40 ms, as the recorder samples its amplitude. */
        const val LEVEL_MILLIS = 40
    }

    /** Mono 16-bit samples of the whole file and their rate. */
    class Pcm(val samples: ShortArray, val sampleRate: Int) {
        /**
         * Length from the sample count: 2,646,000 samples at 44,100 Hz give 60.0 s.
         */
        val seconds: Float get() = samples.size / sampleRate.toFloat()
    }

    private lateinit var pcm: Pcm
    private lateinit var imageObject: ImageObject
    private lateinit var soundWaveType: SoundWaveType
    private var position = 0
    private var audioPath = ""
    /**
     * Selection bounds in seconds; after onCreate only moveMarker changes them.
     */
    var startSeconds = 0f
        private set
    var endSeconds = 0f
        private set
    /**
     * Finger position and marker time saved on press, so a drag moves the marker by the distance
     * dragged, not to the raw x.
     */
    private var pressX = 0f
    private var pressSeconds = 0f
    private var player: MediaPlayer? = null
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_audio)
        val extras = intent.extras
        // Keeps the path for playback and decodes it; a missing extra or a file with no samples
        // shows a toast and closes the screen.
        val decoded = extras?.getString("data")?.let { path -> audioPath = path; decode(path) }
        if (decoded == null || decoded.samples.isEmpty()) {
            AppUtils.showToast(R.string.edit_audio_failed)
            finish()
            return
        }
        pcm = decoded
        soundWaveType = extras.getSerializable("sound_wave_type") as? SoundWaveType ?: SoundWaveType.CIRCLE
        position = extras.getInt("position")
        imageObject = Gson().fromJson(extras.getString("image"), ImageObject::class.java)
        // A 45 s file starts fully selected; a 150 s file starts with 0 to 60 s.
        endSeconds = minOf(pcm.seconds, MAX_SECONDS.toFloat())

        // The strip always shows the whole file, so marker positions are fractions of pcm.seconds.
        findViewById<ImageView>(R.id.waveformImageView).setImageBitmap(drawWaveform(levels(0f, pcm.seconds)))
        findViewById<MarkerView>(R.id.startMarker).setListener(this)
        findViewById<MarkerView>(R.id.endMarker).setListener(this)
        findViewById<View>(R.id.audioBackImageView).setOnClickListener { finish() }
        findViewById<View>(R.id.playImageView).setOnClickListener { play() }
        findViewById<View>(R.id.confirmTextView).setOnClickListener { confirm() }
        // The markers are placed from the wave's width, known once it is laid out.
        findViewById<View>(R.id.waveformImageView).post { updateMarkers() }
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        player?.release()
        super.onDestroy()
    }

    /** Moves a marker to `seconds`, kept inside the file and 30 to 60 s from the other marker. */
    fun moveMarker(isStart: Boolean, seconds: Float) {
        // Both bounds are floored at 0, so the range is never inverted; with endSeconds 60 a start
        // dragged to 45 becomes 30.
        if (isStart) {
            startSeconds = seconds.coerceIn(maxOf(0f, endSeconds - MAX_SECONDS), maxOf(0f, endSeconds - MIN_SECONDS))
        } else {
            // Bounds are capped at the file length: with start 10 in a 120 s file the end lands in
            // 40..70, and in a 25 s file it stays at 25, which confirm refuses.
            endSeconds = seconds.coerceIn(minOf(pcm.seconds, startSeconds + MIN_SECONDS), minOf(pcm.seconds, startSeconds + MAX_SECONDS))
        }
        updateMarkers()
    }

    private fun updateMarkers() {
        val width = findViewById<View>(R.id.waveformImageView).width
        for ((id, seconds) in listOf(R.id.startMarker to startSeconds, R.id.endMarker to endSeconds)) {
            val marker = findViewById<View>(id)
            // Centres each marker on its time: 30 s of a 120 s file on a 600 px strip gives 150 px
            // minus half the marker's width.
            marker.translationX = seconds / pcm.seconds * width - marker.width / 2f
        }
        findViewById<TextView>(R.id.selectionTextView).text = getString(
            R.string.edit_audio_selection,
            startSeconds.roundToInt(), endSeconds.roundToInt(), (endSeconds - startSeconds).roundToInt()
        )
    }

    /**
     * Width floored at 1 so an unmeasured view gives no division by zero; 120 s over 600 px is 0.2
     * s per pixel.
     */
    private fun secondsPerPixel(): Float =
        pcm.seconds / maxOf(1, findViewById<View>(R.id.waveformImageView).width)

    override fun onPress(marker: MarkerView, x: Float) {
        pressX = x
        pressSeconds = if (marker.id == R.id.startMarker) startSeconds else endSeconds
    }

    override fun onDrag(marker: MarkerView, x: Float) {
        // A 50 px drag at 0.2 s per pixel moves the marker 10 s from its pressed time, then
        // moveMarker clamps it.
        moveMarker(marker.id == R.id.startMarker, pressSeconds + (x - pressX) * secondsPerPixel())
    }

    override fun onMoveLeft(marker: MarkerView, step: Int) {
        // onMoveLeft and onMoveRight take the step as whole seconds off or onto the marker's
        // current time, clamped like a drag.
        moveMarker(marker.id == R.id.startMarker, (if (marker.id == R.id.startMarker) startSeconds else endSeconds) - step)
    }

    override fun onMoveRight(marker: MarkerView, step: Int) {
        moveMarker(marker.id == R.id.startMarker, (if (marker.id == R.id.startMarker) startSeconds else endSeconds) + step)
    }

    override fun onRelease(marker: MarkerView) {}
    override fun onFocus(marker: MarkerView) {}
    override fun onSelect(marker: MarkerView) = play()
    override fun onKeyReleased() {}
    override fun onDrawn() {}

    /** Plays the chosen part of the source file. */
    private fun play() {
        // Drops any earlier player and its pending pause so only one playback runs.
        player?.release()
        handler.removeCallbacksAndMessages(null)
        player = MediaPlayer().apply {
            try {
                setDataSource(audioPath)
                prepare()
                // Starts at the start marker and pauses after the selection length, e.g. 10 s to
                // 50 s pauses 40,000 ms later; failures are only logged.
                seekTo((startSeconds * 1000).toInt())
                start()
                handler.postDelayed({ pause() }, ((endSeconds - startSeconds) * 1000).toLong())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** Refuses a part under 30 s; otherwise writes the part and the wave image off the main thread. */
    private fun confirm() {
        if (endSeconds - startSeconds < MIN_SECONDS) {
            AppUtils.showToastMessage(getString(R.string.recording_limit_description))
            return
        }
        // Disabling Done keeps a second tap from starting another write while the thread runs.
        findViewById<View>(R.id.confirmTextView).isEnabled = false
        findViewById<View>(R.id.audioProgressBar).visibility = View.VISIBLE
        // Both the WAV's name and the wave image come from the cropped picture when imageObject is
        // cropped, else from the original.
        val imagePath = if (imageObject.isCropped) imageObject.croppedImagePath else imageObject.originalImagePath
        Thread {
            // Sample indexes: 10 s to 40 s at 44,100 Hz is 441,000 until 1,764,000, the end capped
            // at the sample count.
            val first = (startSeconds * pcm.sampleRate).toInt()
            val last = minOf(pcm.samples.size, (endSeconds * pcm.sampleRate).toInt())
            // Named after the picture's file, e.g. photo.jpg gives photo.jpg.wav; with no path it
            // is sound.wav.
            val wav = File(AudioUtils.recordingDir, File(imagePath ?: "sound").name + ".wav")
            writeWav(wav, pcm.samples.copyOfRange(first, last), pcm.sampleRate)
            // The wave image gets the peaks of the selected span only, the same span as the WAV.
            val wavePath = AppUtils.generateWaveImage(imagePath ?: "", levels(startSeconds, endSeconds), soundWaveType, this)
            runOnUiThread {
                setResult(
                    RESULT_OK, Intent()
                        .putExtra("images_audio_path", wav.path)
                        .putExtra("position", position)
                        .putExtra("axot_path", wavePath)
                )
                finish()
            }
        }.start()
    }

    /** The peak of each 40 ms between the two times, in the recorder's amplitude range 0..32767. */
    private fun levels(from: Float, to: Float): List<Float> {
        // Samples per level: 44,100 Hz gives 1,764 and 8,000 Hz gives 320; floored at 1.
        val window = maxOf(1, pcm.sampleRate * LEVEL_MILLIS / 1000)
        val end = minOf(pcm.samples.size, (to * pcm.sampleRate).toInt())
        val result = ArrayList<Float>()
        var i = (from * pcm.sampleRate).toInt()
        while (i < end) {
            var peak = 0
            for (j in i until minOf(end, i + window)) peak = maxOf(peak, abs(pcm.samples[j].toInt()))
            result.add(peak.toFloat())
            i += window
        }
        return result
    }

    private fun drawWaveform(levels: List<Float>): Bitmap {
        val width = 600
        val height = 120
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint().apply { color = Color.DKGRAY }
        if (levels.isEmpty()) return bitmap
        for (x in 0 until width) {
            // Maps each column to its share of levels: with 3,000 levels column 10 covers 50..54;
            // with fewer levels than columns each column still reads one.
            val from = x * levels.size / width
            val to = maxOf(from + 1, (x + 1) * levels.size / width)
            var peak = 0f
            for (i in from until minOf(to, levels.size)) peak = maxOf(peak, levels[i])
            // A peak of 16,384 gives 30 px, a line from y 30 to 90 around the middle.
            val half = peak / 32768f * height / 2
            canvas.drawLine(x.toFloat(), height / 2f - half, x.toFloat(), height / 2f + half, paint)
        }
        return bitmap
    }

    /** Reads a PCM WAV file directly; other formats go through the platform decoder. */
    private fun decode(path: String): Pcm? = try {
        // Only an existing file with a RIFF/WAVE header is parsed by hand; any exception yields
        // null, which onCreate treats as a failed file.
        if (File(path).isFile && isWav(path)) readWav(path) else decodeWithCodec(path)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    private fun isWav(path: String): Boolean = RandomAccessFile(path, "r").use {
        val head = ByteArray(12)
        // The 12-byte RIFF header is "RIFF", a 4-byte size, then "WAVE".
        it.length() >= 12 && it.read(head) == 12 &&
                String(head, 0, 4, Charsets.US_ASCII) == "RIFF" && String(head, 8, 4, Charsets.US_ASCII) == "WAVE"
    }

    /** 16-bit PCM WAV, any channel count, mixed down to mono. */
    private fun readWav(path: String): Pcm? {
        val buffer = ByteBuffer.wrap(File(path).readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        var channels = 1
        var sampleRate = 0
        var bits = 16
        // Walks the chunks after the header, each an ASCII id and a little-endian size.
        buffer.position(12)
        while (buffer.remaining() >= 8) {
            val id = String(ByteArray(4).also { buffer.get(it) }, Charsets.US_ASCII)
            val size = buffer.int
            if (id == "fmt ") {
                val start = buffer.position()
                // Skips the format code; byte rate and block align are skipped by jumping to
                // offset 14 for bits per sample.
                buffer.short
                channels = buffer.short.toInt()
                sampleRate = buffer.int
                buffer.position(start + 14)
                bits = buffer.short.toInt()
                buffer.position(start + size)
            } else if (id == "data") {
                // Only 16-bit data is read, and only after a fmt chunk has set a rate.
                if (bits != 16 || sampleRate == 0) return null
                // Size capped at the bytes left in a truncated file; in stereo 4 bytes make one
                // frame, whose two channels are averaged.
                val frames = minOf(size, buffer.remaining()) / (2 * channels)
                val samples = ShortArray(frames) {
                    var sum = 0
                    repeat(channels) { sum += buffer.short }
                    (sum / channels).toShort()
                }
                return Pcm(samples, sampleRate)
            } else {
                // Other chunks are skipped with their pad byte when the size is odd, never past
                // the buffer's end.
                buffer.position(minOf(buffer.limit(), buffer.position() + size + (size and 1)))
            }
        }
        return null
    }

    /** Decodes a compressed audio track (mp3, aac, amr, ogg…) to 16-bit PCM with MediaCodec. */
    private fun decodeWithCodec(path: String): Pcm? {
        val extractor = MediaExtractor()
        extractor.setDataSource(path)
        // Takes the first track whose MIME type starts with audio/; none gives null.
        val track = (0 until extractor.trackCount).firstOrNull {
            extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
        } ?: return null
        extractor.selectTrack(track)
        val format = extractor.getTrackFormat(track)
        var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        var sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        codec.configure(format, null, null, 0)
        codec.start()
        val out = java.io.ByteArrayOutputStream()
        val info = MediaCodec.BufferInfo()
        var inputDone = false
        try {
            while (true) {
                if (!inputDone) {
                    // Feeds compressed samples with a 10 ms wait; a negative read size queues the
                    // end-of-stream buffer.
                    val inIndex = codec.dequeueInputBuffer(10000)
                    if (inIndex >= 0) {
                        val size = extractor.readSampleData(codec.getInputBuffer(inIndex)!!, 0)
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                // A reported output format replaces the track's channel count and rate, which then
                // shape the decoded PCM.
                val outIndex = codec.dequeueOutputBuffer(info, 10000)
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    channels = codec.outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    sampleRate = codec.outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                } else if (outIndex >= 0) {
                    val chunk = ByteArray(info.size)
                    codec.getOutputBuffer(outIndex)!!.get(chunk)
                    out.write(chunk)
                    codec.releaseOutputBuffer(outIndex, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                }
            }
        } finally {
            codec.stop()
            codec.release()
            extractor.release()
        }
        // Reads the output as little-endian 16-bit samples and averages each frame's channels,
        // like readWav.
        val buffer = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        val samples = ShortArray(buffer.remaining() / channels) {
            var sum = 0
            repeat(channels) { sum += buffer.get() }
            (sum / channels).toShort()
        }
        return Pcm(samples, sampleRate)
    }

    private fun writeWav(file: File, samples: ShortArray, sampleRate: Int) {
        val bytes = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        samples.forEach { bytes.putShort(it) }
        // Canonical 44-byte header for mono 16-bit PCM: RIFF size 36 plus data bytes, fmt size 16,
        // format 1, byte rate rate×2, block align 2; 60 s at 44,100 Hz gives 5,292,000 data bytes.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + samples.size * 2).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(sampleRate).putInt(sampleRate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples.size * 2)
        DataOutputStream(FileOutputStream(file)).use {
            it.write(header.array())
            it.write(bytes.array())
        }
    }
}
