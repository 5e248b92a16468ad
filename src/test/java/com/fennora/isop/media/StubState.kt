package com.fennora.isop.media

import stubserver.StubServer

/**
 * The stub server's in-memory state, reached by reflection: data the seed lacks (more videos,
 * notifications of other types) and a server that refuses every session for a while.
 */
class StubState(server: StubServer) {
    private val store: Any = read(server, "store")

    private fun read(o: Any, name: String): Any =
        o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    private fun write(o: Any, name: String, value: Any?) =
        o.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(o, value)

    @Suppress("UNCHECKED_CAST")
    private fun list(name: String): MutableList<Any> = read(read(store, "s"), name) as MutableList<Any>

    /** A video with the given e-library id, YouTube id and title, liked by nobody. */
    fun addVideo(id: Int, videoId: String, title: String) = synchronized(store) {
        val cls = Class.forName("stubserver.Store\$Video", true, store.javaClass.classLoader)
        val video = cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        write(video, "id", id); write(video, "videoId", videoId); write(video, "title", title)
        write(video, "description", "About $title"); write(video, "thumbnail", "uploads/$videoId.jpg")
        list("videos").add(video)
    }

    /** A new unread notification, as the server's own actions add them. */
    fun notify(to: Int, from: Int, type: String, refId: String, text: String) = synchronized(store) {
        store.javaClass.getDeclaredMethod("notify", Int::class.java, Int::class.java, String::class.java, String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(store, to, from, type, refId, text)
    }

    /** The message with this text loses its date. */
    fun undate(text: String) = synchronized(store) { write(list("messages").first { read(it, "message") == text }, "date", null) }

    private var saved: Map<String, Int>? = null

    /** Every request is refused as unauthenticated until [admitAgain]. */
    @Suppress("UNCHECKED_CAST")
    fun refuseAll() = synchronized(store) {
        val tokens = read(store, "tokens") as MutableMap<String, Int>
        saved = HashMap(tokens)
        tokens.clear()
    }

    @Suppress("UNCHECKED_CAST")
    fun admitAgain() = synchronized(store) {
        (read(store, "tokens") as MutableMap<String, Int>).putAll(saved!!)
    }
}
