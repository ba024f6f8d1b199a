package com.synenex.dudustory.utils

import com.synenex.dudustory.App
import com.synenex.dudustory.data.Album
import com.synenex.dudustory.data.Audio

/**
 * Static wrappers over App.playerService; every call is a no-op while the service is not bound.
 */
class PlayerHelper {
    companion object {
        /**
         * Starts the list first, then sets the cover, so the cover is applied to the new playback.
         */
        fun play(audios: List<Audio>, index: Int, cover: String?, album: Album?) {
            App.playerService?.play(audios, index, album)
            App.playerService?.setCover(cover)
        }

        fun play() {
            App.playerService?.play()
        }

        fun resume() {
            App.playerService?.resume()
        }

        fun pause() {
            App.playerService?.pause()
        }

        fun next() {
            App.playerService?.next()
        }

        fun prev() {
            App.playerService?.prev()
        }

        fun seekTo(seekTo: Int) {
            App.playerService?.seekTo(seekTo)
        }

        /**
         * Reports false when no player service is bound.
         */
        fun isPlaying(): Boolean {
            return App.playerService?.isPlaying() ?: false
        }
    }
}
