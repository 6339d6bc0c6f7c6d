package com.gartadex.TiendaAppSaaS.core.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.touchlab.kermit.Logger
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.UnauthorizedException
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.BackendResponseType
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackendState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet

/**
 * BaseViewModel global:
 * - Maneja loading global
 * - Maneja diálogos técnicos estándar
 * - Maneja mensajes informativos (snackbar)
 * - Proporciona ejecutarOperacion() reutilizable
 */
open class BaseViewModel : ViewModel() {

    // ============================================================
    //  CONTROL DE LOADING GLOBAL
    // ============================================================

    val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()

    // Guardado de ediciones (anti doble click).
    protected val escrituraEnCurso = MutableStateFlow(false)

    // Contador de operaciones lanzadas que aún no terminan. Cada
    // [ejecutarOperacion] suma 1 (al lanzarse) y resta 1 en su `finally`;
    // al terminar una operación, [isLoading] queda como
    // `operacionesEnCurso > 0`, así el indicador de carga sigue encendido
    // mientras cualquier otra operación siga en curso.
    private val operacionesEnCurso = MutableStateFlow(0)

    // ============================================================
    //  SISTEMA DE MENSAJES INFORMATIVOS (no error)
    // ============================================================

    // UI consume solo mensajes, sin errores técnicos.
    val _uiMessage = MutableSharedFlow<UiMessage>()
    val uiMessage = _uiMessage.asSharedFlow()

    /**
     * Envía un mensaje "amigable" (no error) como versión de snackbar.
     */
    protected suspend fun emitirMensaje(mensaje: String) {
        // With no replay or buffer, emit suspends until every current collector takes the message.
        // If nobody is collecting, the message is dropped.
        _uiMessage.emit(UiMessage(mensaje))
    }

    // ============================================================
    //  SISTEMA DE DIÁLOGOS TÉCNICOS
    // ============================================================

    var dialogState by mutableStateOf(DialogResponseBackendState())
        protected set

    /**
     * Muestra un diálogo técnico a partir de una BackendException.
     * Determina el tipo de diálogo según el código HTTP.
     */
    fun mostrarDialogError(e: BackendException) {

        // The PLAN_LIMIT_EXCEEDED branch must stay above the plain 403 branch, or plan-limit
        // errors would show the access-denied dialog.
        val nuevoEstado = when {
            // Límite de plan excedido (403 con código PLAN_LIMIT_EXCEEDED)
            e.statusCode == 403 &&
                    e.codigo == "PLAN_LIMIT_EXCEEDED" -> {
                DialogResponseBackendState(
                    type = BackendResponseType.GENERIC,
                    title = "Actualiza tu plan",
                    message = e.mensaje,
                    positiveText = "Cerrar"
                )
            }

            // 401: Sesión no autorizada (token expirado / inválido).
            e.statusCode == 401 -> {
                DialogResponseBackendState(
                    type = BackendResponseType.UNAUTHORIZED,
                    title = "Sesión no autorizada",
                    message = "Tu sesión ha expirado. Inicia sesión nuevamente.",
                    positiveText = "Iniciar sesión"
                )
            }

            // 403: Acceso denegado (token válido pero sin permiso para esta operación).
            e.statusCode == 403 -> {
                DialogResponseBackendState(
                    type = BackendResponseType.GENERIC,
                    title = "Acceso denegado",
                    message = "No tienes permiso para realizar esta acción.",
                    positiveText = "Cerrar"
                )
            }

            // 0: Network error (backend caído o sin internet)
            e.statusCode == 0 -> {
                DialogResponseBackendState(
                    type = BackendResponseType.GENERIC,
                    title = "No pudimos conectar",
                    message = "No pudimos conectar en este momento. Tu sesión sigue activa — revisa tu internet e inténtalo de nuevo.",
                    positiveText = "Cerrar"
                )
            }

            // 500: Error interno del servidor
            e.statusCode == 500 -> {
                DialogResponseBackendState(
                    type = BackendResponseType.SERVER_ERROR,
                    title = "El servidor está teniendo problemas",
                    message = "No es por ti. Inténtalo de nuevo en un momento.",
                    positiveText = "Cerrar"
                )
            }

            // 404
            e.statusCode == 404 -> {
                DialogResponseBackendState(
                    type = BackendResponseType.NOT_FOUND,
                    title = "Recurso no encontrado",
                    message = e.mensaje,
                    positiveText = "Cerrar"
                )
            }

            // Otro error genérico
            else -> {
                DialogResponseBackendState(
                    type = BackendResponseType.SERVER_ERROR,
                    title = "Error en la operación",
                    message = e.mensaje,
                    positiveText = "Cerrar"
                )
            }
        }

        // Se propagan statusCode y codigo del BackendException al estado del diálogo.
        dialogState = nuevoEstado.copy(
            visible = true,
            statusCode = e.statusCode,
            codigo = e.codigo
        )
    }

    /**
     * Cierra el diálogo técnico actual.
     */
    fun cerrarDialogo() {
        // copy keeps title, message and codes, so only visibility changes and the dialog content
        // stays intact while it closes.
        dialogState = dialogState.copy(visible = false)
    }


    // ============================================================
    //  EJECUTOR GLOBAL DE OPERACIONES
    // ============================================================

    /**
     * Ejecuta una operación suspend (guardar, editar, borrar, etc.).
     *
     * Incluye:
     * - Loading global (overlay / indicador de carga)
     * - onFinally opcional, ejecutado aunque el scope esté cancelado
     * - Manejo consistente de errores + diálogos técnicos
     * - Mensaje informativo opcional para snackbar
     * - Acción posterior opcional (postAccion), ej. deleteItemLocal()
     * - Anti doble-click (Guardar/Confirmar en diálogos) vía escrituraEnCurso
     *
     * @return true si la operación arrancó; false si fue rechazada por el
     * guard de escritura en curso (y entonces [onRechazada] ya se invocó,
     * si fue provisto).
     */
    protected fun <T> ejecutarOperacion(

        // Guardar / Confirmar en diálogos modales usan evitarDobleClick=true.
        evitarDobleClick: Boolean = true,

        // Mensaje informativo para la UI (snackbar).
        mensajeExito: String? = null,

        // Nombre de la operación para logs (ej. "ventas.confirmar").
        operacion: String? = null,

        // Ajustes posteriores al éxito
        // (deleteItemLocal, reload, limpieza state, etc.)
        postAccion: (suspend (T) -> Unit)? = null,

        // Manejo customizado si un módulo lo requiere
        onError: (suspend (BackendException) -> Unit)? = null,

        // Se invoca si el guard rechaza el disparo (doble click).
        onRechazada: (() -> Unit)? = null,

        // Restaurar cualquier estado local del módulo.
        onFinally: (suspend () -> Unit)? = null,

        // Operación principal a ejecutar.
        bloque: suspend () -> T

    ): Boolean {

        // compareAndSet claims the write guard in one atomic step, so a second tap while a write
        // is running returns false here without launching anything. With evitarDobleClick=false
        // the guard is neither checked nor taken.
        if (evitarDobleClick && !escrituraEnCurso.compareAndSet(false, true)) {
            Logger.w(tag = "BaseViewModel") {
                "Operación rechazada por doble disparo" +
                        (operacion?.let { " | op=$it" } ?: "")
            }
            // On rejection nothing is launched and neither the counter nor the loading flag is
            // touched. onRechazada runs on the caller's thread.
            onRechazada?.invoke()
            return false
        }

        // The counter and loading flag are set synchronously, before the coroutine is dispatched,
        // so the UI sees loading on the same frame as the tap.
        operacionesEnCurso.update { it + 1 }
        if (evitarDobleClick) {
            EscriturasEnCurso.iniciar()
        }
        _isLoading.value = true

        val trabajo = viewModelScope.launch {
            try {

                val resultado = bloque()

                // The snackbar and postAccion only run after bloque returns. If postAccion throws,
                // the success message has already been emitted and the exception goes to the
                // handlers below.
                if (!mensajeExito.isNullOrBlank()) {
                    emitirMensaje(mensajeExito)
                }

                postAccion?.invoke(resultado)

            } catch (e: CancellationException) {
                // Rethrown so that cancellation ends the coroutine quietly instead of falling into
                // the generic Exception handler below and showing an error dialog.
                throw e

            } catch (e: UnauthorizedException) {
                // 401: sesión expirada.
                dialogState = DialogResponseBackendState(
                    visible = true,
                    type = BackendResponseType.UNAUTHORIZED,
                    title = "Sesión expirada",
                    message = "Tu sesión ha expirado. Debes iniciar sesión nuevamente.",
                    positiveText = "Iniciar sesión",
                    statusCode = e.statusCode,
                    codigo = e.codigo
                )
            } catch (e: BackendException) {

                Logger.w(tag = "BaseViewModel") {
                    "BackendException | status=${e.statusCode}"
                }

                // A custom onError replaces the default dialog entirely; it is not shown in
                // addition.
                if (onError == null) {
                    mostrarDialogError(e)
                } else {
                    onError(e)
                }

            } catch (e: Exception) {

                Logger.w(tag = "BaseViewModel") {
                    "Excepción inesperada"
                }

                dialogState =
                    DialogResponseBackendState(
                        visible = true,
                        type = BackendResponseType.SERVER_ERROR,
                        title = "Error inesperado",
                        message = e.message ?: "Ocurrió un error inesperado.",
                        positiveText = "Cerrar"
                    )

            } finally {
                // updateAndGet returns the new count atomically. With two operations running, the
                // first to finish leaves 1 and loading stays on; the second leaves 0 and turns it
                // off.
                val quedanEnCurso = operacionesEnCurso.updateAndGet { it - 1 }

                _isLoading.value = quedanEnCurso > 0

                // Apagar SIEMPRE el guard de escritura, también si la
                // operación terminó por cancelación.
                if (evitarDobleClick) {
                    // The guard is released before onFinally runs, so a new guarded operation can
                    // start while onFinally is still executing.
                    escrituraEnCurso.value = false
                }

                onFinally?.let {
                    // withContext(NonCancellable) para que onFinally corra
                    // completo aunque el scope ya esté cancelado.
                    withContext(NonCancellable) {
                        it.invoke()
                    }
                }
            }
        }

        // Red de seguridad complementaria al `finally` de arriba: libera
        // EscriturasEnCurso cuando el trabajo termina, de cualquier forma.
        if (evitarDobleClick) {
            // Also fires if the coroutine is cancelled before its body starts, when the finally
            // block never runs. Each EscriturasEnCurso.iniciar() gets exactly one terminar().
            trabajo.invokeOnCompletion { EscriturasEnCurso.terminar() }
        }
        return true
    }
}
