// Stand-in for the program's backend (the MiTienda API), which can't be had: the server.
// `mvn -q test-compile exec:java@backend` runs main(); tests call iniciarBackend(BackendConfig(port = 0)).
package com.gartadex.TiendaAppSaaS.stubs.backend

import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.httpMethod
import io.ktor.server.request.uri
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.get
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking

/** Un backend en marcha. */
class BackendEnMarcha(val backend: Backend, val port: Int, private val servidor: EmbeddedServer<*, *>) {
    /** La URL base que usa el programa, p. ej. http://127.0.0.1:8080/api/ */
    val url: String get() = "http://${backend.config.host}:$port/api/"

    fun stop() = servidor.stop(100, 1000)
}

fun iniciarBackend(config: BackendConfig = BackendConfig()): BackendEnMarcha {
    val backend = Backend(config)
    backend.sembrar()
    val servidor = embeddedServer(CIO, port = config.port, host = config.host) { moduloBackend(backend) }
    servidor.start(wait = false)
    val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
    return BackendEnMarcha(backend, port, servidor)
}

fun Application.moduloBackend(b: Backend) {
    // Replays de X-Idempotency-Key y errores como RespuestaBackend.
    intercept(ApplicationCallPipeline.Plugins) {
        call.attributes.put(backendDeLaLlamada, b)
        val clave = call.claveReplay()
        val guardada = clave?.let { b.respuestasIdempotentes[it] }
        if (guardada != null) {
            call.respondBytes(guardada.bytes, guardada.contentType, guardada.status)
            finish()
            return@intercept
        }
        if (clave != null) call.attributes.put(claveIdempotencia, clave)
        try {
            proceed()
        } catch (e: ErrorBackend) {
            call.responderError(e)
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            call.responderError(ErrorBackend(HttpStatusCode.InternalServerError, "Error interno: ${e.message}"))
        }
    }
    routing {
        route("/api") {
            get("archivos/{id}") {
                val archivo = b.archivos[call.idParam()] ?: noEncontrado("Archivo")
                call.respondBytes(archivo.bytes, archivo.contentType)
            }
            flujoSse("v1/stream/general", b) { "general" }
            partesBackend.forEach { parte -> parte(b) }
            // Lo que ninguna parte atiende: 404 con RespuestaBackend, y una línea en la consola.
            route("{...}") {
                handle {
                    println("[backend] sin ruta: ${call.request.httpMethod.value} ${call.request.uri}")
                    fallar(HttpStatusCode.NotFound, "Ruta no disponible en el backend de prueba: ${call.request.uri}")
                }
            }
        }
    }
}

fun main() {
    val config = BackendConfig.desdeEntorno()
    val enMarcha = iniciarBackend(config)
    println("Backend de prueba en ${enMarcha.url}")
    println("Administrador: ${config.adminEmail} / ${config.adminPassword}")
    enMarcha.backend.empresas.forEach { println("Empresa ${it.id}: ${it.nombreComercial} (${it.codigoUnico})") }
    Runtime.getRuntime().addShutdownHook(Thread { enMarcha.stop() })
    Thread.currentThread().join()
}
