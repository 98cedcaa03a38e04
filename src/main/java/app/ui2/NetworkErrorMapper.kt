/*
 * Turns a network throwable into a Failure. Connectivity is checked first, so any error while
 * offline becomes NetworkConnectionFailure.
 */
package app.ui2

import app.network.ServerErrorBody
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.FileNotFoundException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import retrofit2.HttpException

class NetworkErrorMapper(private val networkHandler: NetworkHandler, private val gson: Gson) {


	fun toFailure(exception: Throwable): Failure {

			return when {
				isOffline() -> Failure.NetworkConnectionFailure

				// The HTTP error body is parsed as ServerErrorBody JSON into DssFailure, and a
				// missing body becomes an empty string. Any exception while reading or parsing
				// yields InternalFailure.
				exception is HttpException -> try {
					val json = exception.response()?.errorBody()?.string().orEmpty()

					val dssFailure = Failure.DssFailure(gson.fromJson<ServerErrorBody>(json, object : TypeToken<ServerErrorBody>() {}.type))

					dssFailure

				} catch (e: Exception) {
					Failure.InternalFailure
				}

				exception is SocketTimeoutException -> Failure.TimeoutFailure
				exception is CancellationException -> Failure.CancelledFailure
				// A KotlinNullPointerException maps to AccessDeniedFailure, and a
				// FileNotFoundException maps to InvalidDataFailure.
				exception is KotlinNullPointerException -> Failure.AccessDeniedFailure
				exception is FileNotFoundException -> Failure.InvalidDataFailure

				else -> Failure.InternalFailure
			}
	}


	fun isOffline() = !networkHandler.isConnected()

}
