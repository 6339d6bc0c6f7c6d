package com.gartadex.TiendaAppSaaS.core.sync

import androidx.compose.runtime.internal.StabilityInferred

import co.touchlab.kermit.Logger

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.domain.ConfiguracionInventarioRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.domain.ConfiguracionTicketRepository
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.domain.InfoDocumentoEmpresaRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Refresca la configuración de ticket, la info del documento/logo y el modo de inventario.
 * Las **tres piezas corren en paralelo**, cada una aísla su error (`pieza`) para no tumbar
 * a las otras.
 *
 * El logo se precarga mediante el puerto opcional `precargarLogo`.
 */
class SincronizarConfiguracionesUseCase(
    private val configuracionTicketRepository: ConfiguracionTicketRepository?,
    private val infoDocumentoRepository: InfoDocumentoEmpresaRepository?,
    private val configuracionInventarioRepository: ConfiguracionInventarioRepository?,
    private val sessionManager: SessionManager,
    private val precargarLogo: (suspend (url: String) -> Unit)? = null,   // precarga el logo a partir de su URL
) {

    private companion object {
        const val TAG = "SincConfigUseCase"
    }

    /** Estado de una pieza: éxito, omitida, falla o corte de red. */
    enum class EstadoPieza { EXITO, OMITIDA, FALLA, SIN_RED }

    private data class PiezaResultado(val nombre: String, val estado: EstadoPieza)

    data class Resultado(
        val exitosas: Int,
        val omitidas: Int,
        val total: Int,
        val huboCorteDeRed: Boolean,
        val fallidasNombres: List<String>,
    )

    /**
     * Each pieza catches everything except cancellation, so only cancellation leaves this scope.
     * awaitAll keeps the list order, so names come out as Ticket, Documentos, Inventario.
     */
    suspend fun ejecutar(): Resultado = coroutineScope {
        val piezas = listOf(
            async { sincronizarTicket() },
            async { sincronizarDocumentos() },   // info del documento + logo
            async { sincronizarInventario() },
        ).awaitAll()

        /**
         * Pieces cut by the network count both in huboCorteDeRed and in fallidasNombres. Omitted
         * pieces count in total but not in exitosas. Example: Ticket EXITO, Documentos SIN_RED,
         * Inventario OMITIDA gives 1 successful, 1 omitted, total 3, true, ["Documentos"].
         */
        Resultado(
            exitosas = piezas.count { it.estado == EstadoPieza.EXITO },
            omitidas = piezas.count { it.estado == EstadoPieza.OMITIDA },
            total = piezas.size,
            huboCorteDeRed = piezas.any { it.estado == EstadoPieza.SIN_RED },
            fallidasNombres = piezas
                .filter { it.estado == EstadoPieza.FALLA || it.estado == EstadoPieza.SIN_RED }
                .map { it.nombre },
        )
    }

    private suspend fun sincronizarTicket(): PiezaResultado {
        // A missing repository returns directly, without a log line.
        val repo = configuracionTicketRepository ?: return PiezaResultado("Ticket", EstadoPieza.OMITIDA)
        return pieza("Ticket") {
            repo.invalidar() // invalida antes de volver a obtener en este ciclo
            repo.obtener()
        }
    }

    private suspend fun sincronizarDocumentos(): PiezaResultado {
        val repo = infoDocumentoRepository ?: return PiezaResultado("Documentos", EstadoPieza.OMITIDA)
        return pieza("Documentos") {
            repo.invalidar()
            val info = repo.obtener()
            // Precarga el logo; un fallo aquí solo se registra y no hace fallar la pieza.
            try {
                // With no preload port, the logo step is skipped and the piece can still end in
                // EXITO.
                info.urlLogo?.let { precargarLogo?.invoke(it) }
            } catch (e: CancellationException) {
                // Must come before the generic catch below, or a cancelled scope would be logged
                // as a logo failure and the piece would still report EXITO.
                throw e
            } catch (e: Exception) {
                Logger.w(TAG) { "No se pudo descargar el logo: ${e.message}" }
            }
        }
    }

    private suspend fun sincronizarInventario(): PiezaResultado {
        val repo = configuracionInventarioRepository
        // The permission check runs before any repository call, so a user without it triggers no
        // request.
        if (repo == null || !sessionManager.hasPermission(AppPermission.CONFIGURACION_VER)) {
            // Sin repositorio o sin permiso de configuración, la pieza se omite.
            return PiezaResultado("Inventario", EstadoPieza.OMITIDA)
        }
        return pieza("Inventario") {
            val config = repo.obtener()
            // Actualiza en la sesión el nivel de inventario según el modo recibido.
            val nivel = NivelInventario.desdeClaim(config.modoInventario)
            // This runs only after obtener succeeds. If obtener throws, the session keeps its
            // previous level.
            sessionManager.actualizarNivelInventario(nivel)
        }
    }

    /**
     * Clasifica el error tipado:
     *  - CancellationException → se relanza (NUNCA tragárselo, rompe structured concurrency).
     *  - statusCode 0 → [EstadoPieza.SIN_RED] distinto de una falla del servidor.
     *  - 403/404 → OMITIDA (no es error).
     *  - demás → FALLA con statusCode en el log para diagnosticar.
     */
    private suspend fun pieza(nombre: String, bloque: suspend () -> Unit): PiezaResultado {
        // Catch order matters: cancellation first, then BackendException, then any other
        // Exception, which would otherwise absorb the other two.
        val estado = try {
            bloque()
            EstadoPieza.EXITO
        } catch (e: CancellationException) {
            throw e // SIEMPRE propagar la cancelación de la coroutine
        } catch (e: BackendException) {
            val estadoErr = when (e.statusCode) {
                0 -> EstadoPieza.SIN_RED
                403, 404 -> EstadoPieza.OMITIDA
                else -> EstadoPieza.FALLA
            }
            Logger.w(TAG) { "$nombre | ${estadoErr.name} (${e.statusCode})" }
            estadoErr
        } catch (e: Exception) {
            Logger.w(TAG) { "$nombre | falla: ${e.message}" }
            EstadoPieza.FALLA
        }
        return PiezaResultado(nombre, estado)
    }
}
