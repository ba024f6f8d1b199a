/*
 * Forwards playback commands to the player service that App.getPlayerService() returns. Every call
 * uses a safe call, so when no service is returned each command does nothing and isPlaying reports
 * false.
 */
package com.synenex.dudustory.utils

import com.synenex.dudustory.App
import com.synenex.dudustory.data.Album
import com.synenex.dudustory.data.Audio

class PlayerHelper {
    companion object {
        fun play(audios: List<Audio>, index: Int, cover: String?, album: Album?) {
            App.getPlayerService()?.play(audios, index, album)
            // The service is fetched again here, so the cover is set only if a service is still
            // returned after play has been called.
            App.getPlayerService()?.setCover(cover)
        }

        fun play() {
            App.getPlayerService()?.play()
        }

        fun resume() {
            App.getPlayerService()?.resume()
        }

        fun pause() {
            App.getPlayerService()?.pause()
        }

        fun next() {
            App.getPlayerService()?.next()
        }

        fun prev() {
            App.getPlayerService()?.prev()
        }

        fun seekTo(seekTo: Int) {
            App.getPlayerService()?.seekTo(seekTo)
        }

        fun isPlaying(): Boolean {
            return App.getPlayerService()?.isPlaying ?: false
        }
    }
}
