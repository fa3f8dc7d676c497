/*
 * Serves files from a per-instance folder in the app's files directory over HTTP, mapping each
 * request URI to a file name and a MIME type. PUT and POST bodies are parsed first, and parse
 * failures end the request with an error response. Requests are matched to files and the file's
 * bytes are streamed back with status OK.
 */
package com.pelnoro.healthy.webService

import com.pelnoro.service.HealthyServiceApplication

import fi.iki.elonen.NanoHTTPD

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.HashMap

class WebService(port: Int, filePath: String) : NanoHTTPD(port) {
    /**
     * Folder name placed between the app's filesDir and "dist" when building the served root.
     */
    val path = filePath

    override fun serve(session: IHTTPSession): Response {
        val uri = session.uri
        println( "####MyWebServer:$uri")
        val files = HashMap<String, String>()
        val method = session.method
        if (Method.PUT == method || Method.POST == method) {
            try {
                // The uploaded parts are parsed into files; the request still goes on to serve a
                // file afterwards.
                session.parseBody(files)
            } catch (e: IOException) {
                return newFixedLengthResponse(
                    Response.Status.INTERNAL_ERROR,
                    "text/plain",
                    "SERVER INTERNAL ERROR: IOException: " + e.message)
            } catch (e: ResponseException) {
                return newFixedLengthResponse(e.status, "text/plain", e.message)
            }

        }

        // Drops the leading slash, so "/css/app.css" becomes "css/app.css".
        var filename = uri.substring(1)
        if (uri == "/") {
            filename = "index.html"
        }
        var mimeTypeForFile: String
        // Substring checks run in this order and the first match wins, e.g. "js/main.js" gives
        // text/javascript.
        if (filename.contains(".html") || filename.contains(".htm")) {
            mimeTypeForFile = "text/html"
        } else if (filename.contains(".js")) {
            mimeTypeForFile = "text/javascript"
        } else if (filename.contains(".css")) {
            mimeTypeForFile = "text/css"
        } else if (filename.contains(".gif")) {
            mimeTypeForFile = "image/gif"
        } else if (filename.contains(".jpeg") || filename.contains(".jpg")) {
            mimeTypeForFile = "image/jpeg"
        } else if (filename.contains(".png")) {
            mimeTypeForFile = "image/png"
        } else if (filename.contains(".ico")) {
            mimeTypeForFile = "image/x-icon"
        } else {
            // Unknown file types fall back to the index page
            mimeTypeForFile = "text/html"
            filename = "index.html"
        }

        try {
            val stream = getFileInputStream(filename)
            return newFixedLengthResponse(
                Response.Status.OK, mimeTypeForFile, stream, stream.available().toLong())
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // A missing or unreadable file still answers status OK, with an empty body and the MIME
        // type chosen above.
        return newFixedLengthResponse(Response.Status.OK, mimeTypeForFile, "")
    }

    @Throws(FileNotFoundException::class)
    private fun getFileInputStream(fileName: String): InputStream {
        println("${HealthyServiceApplication.get()?.filesDir}/${path}/dist/${fileName}")
        val baseDir = File("${HealthyServiceApplication.get()?.filesDir}/${path}/dist").canonicalFile
        val target = File(baseDir, fileName).canonicalFile
        // The canonical target must lie strictly inside dist: "../x" resolves outside and is
        // refused, and so is dist itself.
        if (!target.path.startsWith(baseDir.path + File.separator)) {
            throw FileNotFoundException(fileName)
        }
        return FileInputStream(target)
    }
}
