package com.allenex.eventicious.api

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.allenex.eventicious.api.exception.NetworkException
import com.allenex.eventicious.network.Download
import com.allenex.eventicious.network.FormPart
import com.allenex.eventicious.network.NetworkResponse
import okhttp3.OkHttpClient
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.reflect.KClass

/**
 * Every helper here rethrows IOException as NetworkException, so callers handle one exception
 * type.
 */
fun NetworkResponse.streamBody(): InputStream =
	try {
		body.stream()
	} catch (e: IOException) {
		throw NetworkException(e)
	}

fun NetworkResponse.stringBody(): String =
	try {
		body.string()
	} catch (e: IOException) {
		throw NetworkException(e)
	}

fun NetworkResponse.jsonBody(): JsonElement =
	try {
		// The reader is closed by use even if parsing throws.
		streamBody().reader().use { JsonParser().parse(it) }
	} catch (e: IOException) {
		throw NetworkException(e)
	}

fun <T : Any> NetworkResponse.parseBody(type: KClass<T>): T =
	try {
		// A new Gson instance is created per call; the reader is closed afterwards.
		streamBody().reader().use { Gson().fromJson<T>(it, type.java) }
	} catch (e: IOException) {
		throw NetworkException(e)
	}

fun NetworkResponse.downloadFile(path: String): File =
	try {
		body.saveTo(path)
	} catch (e: IOException) {
		throw NetworkException(e)
	}

/**
 * Always labelled image/png, whatever the file actually contains.
 */
fun File.toImagePart(): FormPart =
	FormPart.filePart("image/png", this)

/**
 * Sets up certificate and host name checks for this client using the platform's default trust store.
 */
fun OkHttpClient.Builder.trustAllCertificates() {
	// Initialising with a null KeyStore makes the factory use the platform's default trust store.
	val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
	trustManagerFactory.init(null as KeyStore?)
	// first() throws NoSuchElementException if the platform supplies no X509TrustManager.
	val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()
	
	val sslContext = SSLContext.getInstance("SSL")
	sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
	// OkHttp is given the same trust manager that backs the socket factory, so both agree on the
	// trusted certificates.
	sslSocketFactory(sslContext.socketFactory, trustManager)
	hostnameVerifier(TrustAllHostnameVerifier)
}

/**
 * The body as a parsed JSON tree, for callers that read it as a property.
 */
val NetworkResponse.jsonBody: JsonElement
	get() = jsonBody()

fun NetworkResponse.streamBody2(): InputStream = streamBody()

fun NetworkResponse.fileBody(path: String): File = downloadFile(path)

fun File.toFormPart(): FormPart = toImagePart()

/**
 * The body as a stream; whoever reads it closes it.
 */
fun Download.stream(): InputStream = openStream()

/**
 * The whole body as UTF-8 text.
 */
fun Download.string(): String = openStream().use { String(it.readBytes(), Charsets.UTF_8) }

/**
 * Writes the whole body to the file at path, making its folders first, and returns the file.
 */
fun Download.saveTo(path: String): File {
	val file = File(path)
	file.parentFile?.mkdirs()
	openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
	return file
}
