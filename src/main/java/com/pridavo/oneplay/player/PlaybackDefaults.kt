/*
 * Supplies playback configuration: VLC deinterlacing options and an ExoPlayer renderer setup that
 * prefers hardware video decoders. The codec selector and the factory's replacement video renderer
 * both put hardware-accelerated decoders ahead of software ones. Decoder fallback lets the
 * renderer move down that list when a decoder fails to initialize. HardwareRenderersFactory stores
 * the video decoder that actually initialized in videoDecoder, logs it locally and sends it
 * through RemoteLogger.
 */
package com.pridavo.oneplay.player

import android.content.Context
import android.util.Log
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.mediacodec.MediaCodecAdapter
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.pridavo.oneplay.utils.RemoteLogger

internal object PlaybackDefaults {

    /**
     * Option strings for VLC that turn deinterlacing on, with the mode chosen automatically.
     */
    val vlcVideoOptions: List<String> = listOf(
        "--deinterlace=1",
        "--deinterlace-mode=auto"
    )

    val codecSelector = MediaCodecSelector { mimeType, requiresSecureDecoder, requiresTunnelingDecoder ->
        val codecs = MediaCodecSelector.DEFAULT.getDecoderInfos(
            mimeType,
            requiresSecureDecoder,
            requiresTunnelingDecoder
        )
        // sortedByDescending on a Boolean puts true first and keeps the original order within each
        // group, so [sw A, hw B, sw C] becomes [hw B, sw A, sw C]; non-video types keep the
        // default order.
        if (mimeType.startsWith("video/")) codecs.sortedByDescending { it.hardwareAccelerated } else codecs
    }

    fun renderers(context: Context): HardwareRenderersFactory {
        return HardwareRenderersFactory(context).apply {
            setMediaCodecSelector(codecSelector)
            // With fallback on, a decoder that fails to initialize makes the renderer try the next
            // entry in the sorted list.
            setEnableDecoderFallback(true)
            setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
        }
    }

    class HardwareRenderersFactory(context: Context) : DefaultRenderersFactory(context) {
        /**
         * Volatile so that a write from the renderer's codec callback is seen by reads on other
         * threads; it stays null until a video codec has initialized.
         */
        @Volatile
        var videoDecoder: MediaCodecInfo? = null
            private set

        override fun buildVideoRenderers(
            context: Context,
            extensionRendererMode: Int,
            mediaCodecSelector: MediaCodecSelector,
            enableDecoderFallback: Boolean,
            eventHandler: android.os.Handler,
            eventListener: VideoRendererEventListener,
            allowedVideoJoiningTimeMs: Long,
            out: ArrayList<Renderer>
        ) {
            super.buildVideoRenderers(
                context,
                extensionRendererMode,
                mediaCodecSelector,
                enableDecoderFallback,
                eventHandler,
                eventListener,
                allowedVideoJoiningTimeMs,
                out
            )
            // Only the first MediaCodecVideoRenderer the superclass added is replaced; if none was
            // built, the list is left as it is.
            val index = out.indexOfFirst { it is MediaCodecVideoRenderer }
            if (index < 0) return

            val factory = getCodecAdapterFactory()
            out[index] = object : MediaCodecVideoRenderer(
                context,
                factory,
                mediaCodecSelector,
                allowedVideoJoiningTimeMs,
                enableDecoderFallback,
                eventHandler,
                eventListener,
                DefaultRenderersFactory.MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY
            ) {
                override fun getDecoderInfos(
                    selector: MediaCodecSelector,
                    format: Format,
                    requiresSecureDecoder: Boolean
                ): List<MediaCodecInfo> {
                    // Repeats the hardware-first ordering inside the renderer, so it holds even
                    // when a selector other than codecSelector is passed in.
                    return super.getDecoderInfos(selector, format, requiresSecureDecoder)
                        .sortedByDescending { it.hardwareAccelerated }
                }

                override fun onCodecInitialized(
                    name: String,
                    configuration: MediaCodecAdapter.Configuration,
                    initializedTimestampMs: Long,
                    initializationDurationMs: Long
                ) {
                    super.onCodecInitialized(name, configuration, initializedTimestampMs, initializationDurationMs)
                    videoDecoder = codecInfo
                    Log.i("PlaybackDefaults", "Video decoder=$name hardware=${videoDecoder?.hardwareAccelerated}")
                    // hardware_accelerated compares with true, so a null codec info reports false;
                    // a format with no sample MIME type is sent as unknown.
                    RemoteLogger.player("video_decoder_initialized", mapOf(
                        "decoder_name" to name,
                        "hardware_accelerated" to (videoDecoder?.hardwareAccelerated == true),
                        "mime_type" to (configuration.format.sampleMimeType ?: "unknown")
                    ))
                }
            }
        }
    }
}
