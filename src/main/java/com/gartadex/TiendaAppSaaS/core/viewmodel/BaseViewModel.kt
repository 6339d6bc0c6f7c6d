/*
 * Provides a base ViewModel that screens extend to run suspend backend operations. It gives them a
 * shared loading indicator, a one-at-a-time write guard, a snackbar message stream and a technical
 * error dialog. The main ejecutarOperacion collapses each group of synonymous parameters into one
 * value or list, takes the guard and raises the loading counter synchronously, then launches the
 * work in viewModelScope. There, success, cancellation, session expiry, other backend errors and
 * unexpected exceptions each take their own branch, and the finally block lowers the counter and
 * frees the guard before the onFinally callbacks run. Errors land in dialogState through
 * mostrarDialogError or inline states unless the caller passes its own handlers, and cerrarDialogo
 * hides the dialog again. The three shorter overloads only forward a subset of parameters and pass
 * their trailing lambda as bloque.
 */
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
    /**
     * Read-only view for the UI of the flag that ejecutarOperacion raises and lowers; operations
     * launched with loading disabled never change it.
     */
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
    /**
     * Read-only stream for snackbar messages, created with no replay, so a message emitted while
     * nothing collects is not kept for a later collector.
     */
    val uiMessage = _uiMessage.asSharedFlow()

    /**
     * Envía un mensaje "amigable" (no error) como versión de snackbar.
     */
    protected suspend fun emitirMensaje(mensaje: String) {
        // The flow has no buffer, so this suspends until every current collector has taken the
        // message; with no collector it returns at once and the message is lost.
        _uiMessage.emit(UiMessage(mensaje))
    }

    // ============================================================
    //  SISTEMA DE DIÁLOGOS TÉCNICOS
    // ============================================================

    var dialogState by mutableStateOf(DialogResponseBackendState())
        /**
         * Compose state, so composables that read it recompose when it changes. Subclasses replace
         * it with whole new instances; outside code can only read it, or change it through
         * mostrarDialogError and cerrarDialogo.
         */
        protected set

    /**
     * Muestra un diálogo técnico a partir de una BackendException.
     * Determina el tipo de diálogo según el código HTTP.
     */
    fun mostrarDialogError(e: BackendException) {

        // Branches are tried top to bottom, so the PLAN_LIMIT_EXCEEDED case must stay above the
        // plain 403 one. Example: statusCode 403 with codigo PLAN_LIMIT_EXCEEDED gives the upgrade
        // dialog with the backend's own message; 403 with any other codigo falls to the fixed
        // access-denied text.
        val nuevoEstado = when {
            // Límite de plan excedido (403 con código PLAN_LIMIT_EXCEEDED)
            e.statusCode == 403 &&
                    e.codigo == "PLAN_LIMIT_EXCEEDED" -> {
                // Shows e.mensaje as sent by the backend, unlike the 401, 403, 0 and 500 cases,
                // which use fixed text.
                DialogResponseBackendState(
                    type = BackendResponseType.GENERIC,
                    title = "Actualiza tu plan",
                    message = e.mensaje,
                    buttonText = "Cerrar"
                )
            }

            // 401: Sesión no autorizada (token expirado / inválido).
            e.statusCode == 401 -> {
                // Only reached when mostrarDialogError itself gets a 401; the
                // UnauthorizedException branch of ejecutarOperacion builds its own dialog with a
                // different title and message.
                DialogResponseBackendState(
                    type = BackendResponseType.UNAUTHORIZED,
                    title = "Sesión no autorizada",
                    message = "Tu sesión ha expirado. Inicia sesión nuevamente.",
                    buttonText = "Iniciar sesión"
                )
            }

            // 403: Acceso denegado (token válido pero sin permiso para esta operación).
            e.statusCode == 403 -> {
                // Fixed text regardless of e.mensaje, so any detail the backend sent for a plain
                // 403 is not shown; only statusCode and codigo reach the state, through the copy
                // below.
                DialogResponseBackendState(
                    type = BackendResponseType.GENERIC,
                    title = "Acceso denegado",
                    message = "No tienes permiso para realizar esta acción.",
                    buttonText = "Cerrar"
                )
            }

            // 0: Network error (backend caído o sin internet)
            e.statusCode == 0 -> {
                // A statusCode of 0 is treated as no response at all. Inside ejecutarOperacion
                // this dialog is reached only when the caller passed neither a no-connection
                // handler nor an onError-type handler.
                DialogResponseBackendState(
                    type = BackendResponseType.GENERIC,
                    title = "No pudimos conectar",
                    message = "No pudimos conectar en este momento. Tu sesión sigue activa — revisa tu internet e inténtalo de nuevo.",
                    buttonText = "Cerrar"
                )
            }

            // 500: Error interno del servidor
            e.statusCode == 500 -> {
                // Only exactly 500 gets this text; other server codes such as 502 or 503 fall to
                // the catch-all branch below, which shows e.mensaje instead.
                DialogResponseBackendState(
                    type = BackendResponseType.SERVER_ERROR,
                    title = "El servidor está teniendo problemas",
                    message = "No es por ti. Inténtalo de nuevo en un momento.",
                    buttonText = "Cerrar"
                )
            }

            // 404
            e.statusCode == 404 -> {
                // Gets its own NOT_FOUND type and passes the backend's message through unchanged.
                DialogResponseBackendState(
                    type = BackendResponseType.NOT_FOUND,
                    title = "Recurso no encontrado",
                    message = e.mensaje,
                    buttonText = "Cerrar"
                )
            }

            // Otro error genérico
            else -> {
                // Catch-all for every other code, for example 400, 409 or 502: SERVER_ERROR type
                // with the backend's message.
                DialogResponseBackendState(
                    type = BackendResponseType.SERVER_ERROR,
                    title = "Error en la operación",
                    message = e.mensaje,
                    buttonText = "Cerrar"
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
        // Only visible flips; title, message, type and codes of the last dialog stay in the state
        // until the next error replaces the whole instance.
        dialogState = dialogState.copy(visible = false)
    }


    // ============================================================
    //  EJECUTOR GLOBAL DE OPERACIONES
    // ============================================================

    /**
     * Ejecuta una operación suspend (guardar, editar, borrar, etc.).
     *
     * Incluye:
     * - Loading global (overlay / indicador de carga), salvo mostrarCarga=false
     * - onFinally opcional, ejecutado aunque el scope esté cancelado
     * - Manejo consistente de errores + diálogos técnicos
     * - Mensaje informativo opcional para snackbar
     * - Acción posterior opcional (postAccion), ej. deleteItemLocal()
     * - Anti doble-click (Guardar/Confirmar en diálogos) vía escrituraEnCurso
     *
     * Los módulos nombran los mismos argumentos de muchas formas (onSuccess, onExito,
     * alExito…; onFinally, finalizar, onFinish…): cada grupo de sinónimos tiene el mismo
     * efecto y, si se pasan varios del mismo grupo, se ejecutan todos en orden.
     *
     * @return true si la operación arrancó; false si fue rechazada por el
     * guard de escritura en curso (y entonces [onRechazada] ya se invocó,
     * si fue provisto).
     */
    protected fun <T> ejecutarOperacion(

        // Guardar / Confirmar en diálogos modales usan evitarDobleClick=true.
        // Sin indicarlo, sigue a mostrarCarga: una carga en segundo plano no toma el guard.
        evitarDobleClick: Boolean? = null,


        // Anti doble-click (igual que evitarDobleClick).
        bloqueaSubmit: Boolean? = null,
        exclusiva: Boolean? = null,
        bloquearConcurrente: Boolean? = null,
        lock: Boolean? = null,
        bloquear: Boolean? = null,
        mutation: Boolean? = null,
        shouldApply: Boolean? = null,
        isSubmitting: Boolean? = null,

        // Loading global (overlay). false = operación en segundo plano.
        mostrarCarga: Boolean? = null,
        mostrarLoading: Boolean? = null,
        bloquearPantalla: Boolean? = null,
        mostrarCargando: Boolean? = null,
        showLoading: Boolean? = null,
        bloquearUi: Boolean? = null,
        usarCargaGlobal: Boolean? = null,
        conCarga: Boolean? = null,
        mostrarOverlay: Boolean? = null,
        isBloqueante: Boolean? = null,
        onLoading: Boolean? = null,
        isLoading: Boolean? = null,
        loadingState: Boolean? = null,
        trackLoading: Boolean? = null,
        bloquearEscenaPrincipal: Boolean? = null,
        prendido: Boolean? = null,

        // Inverso de mostrarCarga: true = sin loading global.
        background: Boolean? = null,
        silent: Boolean? = null,

        // Mensaje informativo para la UI (snackbar).
        mensajeExito: String? = null,

        // Nombre de la operación para logs (ej. "ventas.confirmar").
        operacion: String? = null,
        operation: String? = null,
        accion: String? = null,
        tag: String? = null,
        nombre: String? = null,
        nombreOperacion: String? = null,
        etiquetaOperacion: String? = null,
        operationName: String? = null,
        logTag: String? = null,
        tagOperacion: String? = null,
        opName: String? = null,
        errorLogTag: String? = null,
        auditLabel: String? = null,
        rutaLog: String? = null,
        logPrefix: String? = null,
        backendTag: String? = null,
        trace: String? = null,
        descripcion: String? = null,
        contexto: String? = null,
        contextoError: String? = null,
        etiquetaError: String? = null,
        endpoint: String? = null,
        linea: String? = null,
        vistaOrigen: String? = null,
        campo: String? = null,
        campoError: String? = null,
        nombreCache: String? = null,
        blockingMessage: String? = null,

        // Clave de la operación; a falta de nombre, nombra la operación en los logs.
        clave: String? = null,
        key: String? = null,
        operacionKey: String? = null,
        operacionId: String? = null,
        effectKey: String? = null,
        operationId: String? = null,
        keyLoading: String? = null,
        trackingKey: String? = null,
        operationKey: String? = null,
        accionId: String? = null,
        identificadorTransaccion: String? = null,

        // Ajustes posteriores al éxito (deleteItemLocal, reload, limpieza state, etc.).
        postAccion: (suspend (T) -> Unit)? = null,
        onSuccess: (suspend (T) -> Unit)? = null,
        onExito: (suspend (T) -> Unit)? = null,
        alExito: (suspend (T) -> Unit)? = null,
        exito: (suspend (T) -> Unit)? = null,
        onRespuesta: (suspend (T) -> Unit)? = null,
        alOk: (suspend (T) -> Unit)? = null,
        onData: (suspend (T) -> Unit)? = null,
        onSuccessAction: (suspend (T) -> Unit)? = null,
        alExitoso: (suspend (T) -> Unit)? = null,
        alCompletado: (suspend (T) -> Unit)? = null,
        onLogicSuccess: (suspend (T) -> Unit)? = null,
        aplicar: (suspend (T) -> Unit)? = null,
        alEjecutar: (suspend (T) -> Unit)? = null,
        callback: (suspend (T) -> Unit)? = null,
        onRefrescar: (suspend (T) -> Unit)? = null,

        // Manejo customizado si un módulo lo requiere (reemplaza el diálogo por defecto).
        onError: (suspend (BackendException) -> Unit)? = null,
        alErrorBackend: (suspend (BackendException) -> Unit)? = null,
        alError: (suspend (BackendException) -> Unit)? = null,
        alFallar: (suspend (BackendException) -> Unit)? = null,
        onFailure: (suspend (BackendException) -> Unit)? = null,
        falla: (suspend (BackendException) -> Unit)? = null,
        onBackendError: (suspend (BackendException) -> Unit)? = null,
        onErrorBackend: (suspend (BackendException) -> Unit)? = null,
        onErrorExpected: (suspend (BackendException) -> Unit)? = null,
        alErrorTipado: (suspend (BackendException) -> Unit)? = null,
        failurePolicy: (suspend (BackendException) -> Unit)? = null,
        errorPolicy: (suspend (BackendException) -> Unit)? = null,
        onLogicError: (suspend (BackendException) -> Unit)? = null,
        overrideErrorHandler: (suspend (BackendException) -> Unit)? = null,
        manejarError: (suspend (BackendException) -> Unit)? = null,
        onErrorNegocio: (suspend (BackendException) -> Unit)? = null,
        onFallo: (suspend (BackendException) -> Unit)? = null,

        // Como onError, pero recibe solo el mensaje del backend.
        onErrorBloqueante: (suspend (String) -> Unit)? = null,

        // Se invoca si el guard rechaza el disparo (doble click).
        onRechazada: (() -> Unit)? = null,
        onBusy: (() -> Unit)? = null,
        onOcupado: (() -> Unit)? = null,
        alOcupado: (() -> Unit)? = null,
        onOperacionEnCurso: (() -> Unit)? = null,
        onInFlight: (() -> Unit)? = null,
        onBlocked: (() -> Unit)? = null,
        onOperacionActiva: (() -> Unit)? = null,
        onLockBusy: (() -> Unit)? = null,
        onBloqueadoOcupado: (() -> Unit)? = null,
        onMutexOcupado: (() -> Unit)? = null,
        onAlreadyInProgress: (() -> Unit)? = null,
        onKeyBusy: (() -> Unit)? = null,
        onInterrupted: (() -> Unit)? = null,
        alInterrumpir: (() -> Unit)? = null,
        onOffline: (() -> Unit)? = null,
        onRateLimited: (() -> Unit)? = null,
        onRequiereConexion: (() -> Unit)? = null,
        onValidationError: (() -> Unit)? = null,
        alGuardarPendiente: (() -> Unit)? = null,

        // Se invoca si la operación se cancela (scope cancelado).
        onCancel: (suspend () -> Unit)? = null,
        alCancelar: (suspend () -> Unit)? = null,
        onCancelado: (suspend () -> Unit)? = null,

        // Se invoca tras el diálogo de sesión expirada (401).
        onAuthError: (suspend () -> Unit)? = null,
        onAuth: (suspend () -> Unit)? = null,
        onCerrarSesion: (suspend () -> Unit)? = null,

        // Error de red (statusCode 0): reemplaza onError y el diálogo.
        onSinConexion: (suspend () -> Unit)? = null,
        onNetworkError: (suspend () -> Unit)? = null,
        onErrorRed: (suspend () -> Unit)? = null,

        // Restaurar cualquier estado local del módulo (corre aunque el scope esté cancelado).
        onFinally: (suspend () -> Unit)? = null,
        finalizar: (suspend () -> Unit)? = null,
        onFinish: (suspend () -> Unit)? = null,
        onFinal: (suspend () -> Unit)? = null,
        onFinalizar: (suspend () -> Unit)? = null,
        alFinalizar: (suspend () -> Unit)? = null,
        finally: (suspend () -> Unit)? = null,
        onComplete: (suspend () -> Unit)? = null,
        limpiarUi: (suspend () -> Unit)? = null,
        alTerminar: (suspend () -> Unit)? = null,
        finalmente: (suspend () -> Unit)? = null,
        finallyStep: (suspend () -> Unit)? = null,
        onFinalizacion: (suspend () -> Unit)? = null,
        alFinal: (suspend () -> Unit)? = null,
        onCompletion: (suspend () -> Unit)? = null,
        onFinished: (suspend () -> Unit)? = null,
        onTerminado: (suspend () -> Unit)? = null,
        onFinalmente: (suspend () -> Unit)? = null,
        onTerminar: (suspend () -> Unit)? = null,
        onFinalizado: (suspend () -> Unit)? = null,
        onCompleta: (suspend () -> Unit)? = null,
        onUltimo: (suspend () -> Unit)? = null,
        onOperacionTerminada: (suspend () -> Unit)? = null,
        onFinFallo: (suspend () -> Unit)? = null,
        onLoaded: (suspend () -> Unit)? = null,
        after: (suspend () -> Unit)? = null,
        siVacio: (suspend () -> Unit)? = null,
        reportFailure: (suspend () -> Unit)? = null,

        // Aceptados por compatibilidad con los llamadores; no cambian el comportamiento.
        cancelarAnterior: Boolean? = null,
        procesarSignIn: Boolean? = null,
        esperarLogin: Boolean? = null,
        emitirSesionExpirada: Boolean? = null,
        reintentar: Boolean? = null,
        exigeSede: Boolean? = null,
        mostrarUnsaved: Boolean? = null,
        recuperable: Boolean? = null,
        clearErrorBefore: Boolean? = null,
        limpiarErrorPrevio: Boolean? = null,
        clearPreviousSuccess: Boolean? = null,
        inferirModulo: Boolean? = null,
        saltarRevision: Boolean? = null,
        requiereConexion: Boolean? = null,

        // Escritura local previa a la operación principal.
        localWrite: (suspend () -> Unit)? = null,

        // Operación principal a ejecutar (sinónimos de bloque).
        block: (suspend () -> T)? = null,
        call: (suspend () -> T)? = null,
        ejecutar: (suspend () -> T)? = null,
        request: (suspend () -> T)? = null,
        bloqueEjecucion: (suspend () -> T)? = null,
        action: (suspend () -> T)? = null,
        invocar: (suspend () -> T)? = null,
        obtenerDato: (suspend () -> T)? = null,
        bloqueRepositorio: (suspend () -> T)? = null,
        place: (suspend () -> T)? = null,
        suministrador: (suspend () -> T)? = null,
        alCargar: (suspend () -> T)? = null,
        llamada: (suspend () -> T)? = null,
        load: (suspend () -> T)? = null,
        requestBlock: (suspend () -> T)? = null,
        acción: (suspend () -> T)? = null,
        remote: (suspend () -> T)? = null,

        // Operación principal a ejecutar.
        bloque: (suspend () -> T)? = null,

    ): Boolean {

        // Cada grupo de sinónimos se reduce a un solo valor o lista.
        val conLoading = listOf(mostrarCarga, mostrarLoading, bloquearPantalla, mostrarCargando, showLoading,
            bloquearUi, usarCargaGlobal, conCarga, mostrarOverlay, isBloqueante, onLoading,
            isLoading, loadingState, trackLoading, bloquearEscenaPrincipal,
            prendido).firstOrNull { it != null }
            ?: listOf(background, silent).firstOrNull { it != null }?.not()
            ?: true
        // conLoading takes the first non-null loading synonym; failing that, background or silent
        // inverted; failing that, true. conGuard takes evitarDobleClick, then the other guard
        // synonyms, then follows conLoading. Examples: no flags gives loading and guard;
        // mostrarCarga=false alone gives neither; silent=true gives neither; evitarDobleClick=true
        // with mostrarCarga=false gives the guard without the overlay; mostrarCarga=true with
        // bloquear=false gives loading without the guard.
        val conGuard = evitarDobleClick
            ?: listOf(bloqueaSubmit, exclusiva, bloquearConcurrente, lock, bloquear, mutation,
            shouldApply, isSubmitting).firstOrNull { it != null }
            ?: conLoading
        // Log label only: the first non-null name synonym, else the first non-null key synonym,
        // else null, in which case log lines carry no op= suffix. It has no effect on which calls
        // the guard refuses.
        val opNombre = listOf(operacion, operation, accion, tag, nombre, nombreOperacion, etiquetaOperacion,
            operationName, logTag, tagOperacion, opName, errorLogTag, auditLabel, rutaLog, logPrefix,
            backendTag, trace, descripcion, contexto, contextoError, etiquetaError, endpoint, linea,
            vistaOrigen, campo, campoError, nombreCache, blockingMessage).firstOrNull { it != null }
            ?: listOf(clave, key, operacionKey, operacionId, effectKey, operationId, keyLoading,
            trackingKey, operationKey, accionId,
            identificadorTransaccion).firstOrNull { it != null }
        // Every provided success callback runs, in this parameter order, each receiving the same
        // result; listOfNotNull drops the absent ones, so an empty list just means nothing runs
        // after success.
        val postAcciones = listOfNotNull(postAccion, onSuccess, onExito, alExito, exito, onRespuesta, alOk, onData,
            onSuccessAction, alExitoso, alCompletado, onLogicSuccess, aplicar, alEjecutar, callback,
            onRefrescar)
        // A non-empty list means the default dialog is skipped for backend errors; each handler
        // here runs in this order with the same exception.
        val onErrores = listOfNotNull(onError, alErrorBackend, alError, alFallar, onFailure, falla,
            onBackendError, onErrorBackend, onErrorExpected, alErrorTipado, failurePolicy,
            errorPolicy, onLogicError, overrideErrorHandler, manejarError, onErrorNegocio, onFallo)
        // Also counts as a custom handler: passing only onErrorBloqueante is enough to suppress
        // the default dialog.
        val onErroresMensaje = listOfNotNull(onErrorBloqueante)
        // Run only when the write guard refuses the call, never during the operation itself,
        // whatever their names suggest. They are plain functions, called synchronously on the
        // caller's thread before ejecutarOperacion returns false.
        val onRechazadas = listOfNotNull(onRechazada, onBusy, onOcupado, alOcupado, onOperacionEnCurso, onInFlight,
            onBlocked, onOperacionActiva, onLockBusy, onBloqueadoOcupado, onMutexOcupado,
            onAlreadyInProgress, onKeyBusy, onInterrupted, alInterrumpir, onOffline, onRateLimited,
            onRequiereConexion, onValidationError, alGuardarPendiente)
        // Run only when the launched work is cancelled, never on success or error.
        val onCanceladas = listOfNotNull(onCancel, alCancelar, onCancelado)
        // Run only after an UnauthorizedException; a 401 arriving as a plain BackendException goes
        // through the backend-error branch instead.
        val onSesionExpirada = listOfNotNull(onAuthError, onAuth, onCerrarSesion)
        // Take precedence over both onError-type handlers and the default dialog, but only when
        // statusCode is 0; for any other code they are ignored.
        val sinConexiones = listOfNotNull(onSinConexion, onNetworkError, onErrorRed)
        // Run at the end of every launched operation, whether it succeeded, failed or was
        // cancelled, but not when the guard refuses the call, since nothing is launched then.
        val onFinallies = listOfNotNull(onFinally, finalizar, onFinish, onFinal, onFinalizar, alFinalizar, finally,
            onComplete, limpiarUi, alTerminar, finalmente, finallyStep, onFinalizacion, alFinal,
            onCompletion, onFinished, onTerminado, onFinalmente, onTerminar, onFinalizado,
            onCompleta, onUltimo, onOperacionTerminada, onFinFallo, onLoaded, after, siVacio,
            reportFailure)
        // localWrite runs inside the same try as the main block and before it; if it throws, the
        // main block is skipped and the exception is handled like any other failure.
        val antes = listOfNotNull(localWrite)
        // bloque wins over every synonym; otherwise the first non-null of the rest is used. With
        // none, requireNotNull throws IllegalArgumentException here, before the guard, counter or
        // loading flag are touched, so nothing is left held. The message names the operation when
        // opNombre is known.
        val principal = requireNotNull(
            bloque ?: listOf(block, call, ejecutar, request, bloqueEjecucion, action, invocar, obtenerDato,
            bloqueRepositorio, place, suministrador, alCargar, llamada, load, requestBlock, acción,
            remote).firstOrNull { it != null }
        ) { "ejecutarOperacion sin bloque" + (opNombre?.let { " | op=$it" } ?: "") }

        // compareAndSet makes check-and-take one atomic step, so two quick taps cannot both pass.
        // escrituraEnCurso is a single flag for the whole ViewModel: while any guarded operation
        // runs, every other guarded call is refused, even a different one, while calls with
        // conGuard false skip this check entirely.
        if (conGuard && !escrituraEnCurso.compareAndSet(false, true)) {
            Logger.w(tag = "BaseViewModel") {
                "Operación rechazada por doble disparo" +
                        (opNombre?.let { " | op=$it" } ?: "")
            }
            // The refusal callbacks run before returning, so the caller hears about the refusal
            // and also gets false back.
            onRechazadas.forEach { it.invoke() }
            // No counter, loading flag or job is touched on this path, so there is nothing to
            // undo.
            return false
        }

        // The counter and loading flag are set synchronously, before the coroutine is dispatched,
        // so the UI sees loading on the same frame as the tap. With mostrarCarga=false neither is
        // touched.
        if (conLoading) {
            // Incremented only when the finally block below will also decrement it; the two
            // conLoading checks must stay paired or the count drifts and the loading flag can stay
            // on.
            operacionesEnCurso.update { it + 1 }
        }
        if (conGuard) {
            // Paired with EscriturasEnCurso.terminar, registered on the job below; both happen
            // only when conGuard is true.
            EscriturasEnCurso.iniciar()
        }
        if (conLoading) {
            // A plain assignment is enough here: any loading operation turns the flag on, and only
            // the finally block below recomputes it from the counter.
            _isLoading.value = true
        }

        // Launched in viewModelScope, so clearing the ViewModel cancels the work and sends it down
        // the cancellation path below.
        val trabajo = viewModelScope.launch {
            try {

                antes.forEach { it.invoke() }

                // The result feeds only the success callbacks; nothing is returned to the caller,
                // which learns only that the work was launched.
                val resultado = principal()

                // Blank text such as a single space counts as no message. The message goes out
                // before the success callbacks run, and emitting can suspend until collectors take
                // it.
                if (!mensajeExito.isNullOrBlank()) {
                    emitirMensaje(mensajeExito)
                }

                // Still inside the try: if a success callback throws, the catch clauses below
                // treat it as a failure, even though the success message has already been emitted.
                postAcciones.forEach { it.invoke(resultado) }

            } catch (e: CancellationException) {
                // This clause must come before catch (e: Exception), since a CancellationException
                // is an Exception and would otherwise show the unexpected-error dialog.
                // NonCancellable lets suspending cancel handlers run, because the coroutine is
                // already cancelled.
                withContext(NonCancellable) {
                    onCanceladas.forEach { it.invoke() }
                }
                // Rethrown so the job completes as cancelled rather than normally; the finally
                // block still runs afterwards.
                throw e

            } catch (e: UnauthorizedException) {
                // 401: sesión expirada.
                dialogState = DialogResponseBackendState(
                    visible = true,
                    type = BackendResponseType.UNAUTHORIZED,
                    title = "Sesión expirada",
                    message = "Tu sesión ha expirado. Debes iniciar sesión nuevamente.",
                    buttonText = "Iniciar sesión",
                    statusCode = e.statusCode,
                    codigo = e.codigo
                )
                // The session dialog is set before these handlers run. This branch writes no log
                // line and calls no onError-type handler.
                onSesionExpirada.forEach { it.invoke() }
            } catch (e: BackendException) {

                // Logged for every backend error, whichever branch handles it below.
                Logger.w(tag = "BaseViewModel") {
                    "BackendException | status=${e.statusCode}" +
                            (opNombre?.let { " | op=$it" } ?: "")
                }

                // A custom onError replaces the default dialog entirely; it is not shown in
                // addition. Without network (statusCode 0) onSinConexion replaces both.
                if (e.statusCode == 0 && sinConexiones.isNotEmpty()) {
                    // Only the no-connection handlers run; the onError-type handlers and the
                    // dialog are both skipped.
                    sinConexiones.forEach { it.invoke() }
                } else if (onErrores.isEmpty() && onErroresMensaje.isEmpty()) {
                    // For statusCode 0 this is reached only when no no-connection handler was
                    // given; the text then comes from the statusCode mapping in
                    // mostrarDialogError.
                    mostrarDialogError(e)
                } else {
                    // Every full-exception handler runs first, then every message-only handler
                    // with e.mensaje; one that throws stops the rest.
                    onErrores.forEach { it.invoke(e) }
                    onErroresMensaje.forEach { it.invoke(e.mensaje) }
                }

            } catch (e: Exception) {

                // Any other Exception ends here, including one that is not a BackendException but
                // is thrown by a success callback or by localWrite.
                Logger.w(tag = "BaseViewModel") {
                    "Excepción inesperada" + (opNombre?.let { " | op=$it" } ?: "")
                }

                // No custom handler is consulted: the dialog always appears, showing e.message or
                // the fallback text when that is null. Throwables that are not Exceptions are not
                // caught here, but the finally block still runs for them.
                dialogState =
                    DialogResponseBackendState(
                        visible = true,
                        type = BackendResponseType.SERVER_ERROR,
                        title = "Error inesperado",
                        message = e.message ?: "Ocurrió un error inesperado.",
                        buttonText = "Cerrar"
                    )

            } finally {
                // Decrements only what this call incremented. Example: two loading operations
                // running give a count of 2; the first to finish leaves 1, so the flag stays true;
                // the second leaves 0 and turns it off.
                if (conLoading) {
                    // updateAndGet applies the change and returns the new value in one atomic
                    // step, so two operations finishing together cannot both read the same count.
                    val quedanEnCurso = operacionesEnCurso.updateAndGet { it - 1 }

                    _isLoading.value = quedanEnCurso > 0
                }

                // Apagar SIEMPRE el guard de escritura, también si la
                // operación terminó por cancelación.
                if (conGuard) {
                    // Released before the onFinally callbacks run, so a finally callback can start
                    // another guarded operation without being refused.
                    escrituraEnCurso.value = false
                }

                // The switch to NonCancellable is skipped when there is nothing to run.
                if (onFinallies.isNotEmpty()) {
                    // withContext(NonCancellable) para que onFinally corra
                    // completo aunque el scope ya esté cancelado.
                    withContext(NonCancellable) {
                        // Run in list order; one that throws stops the rest.
                        onFinallies.forEach { it.invoke() }
                    }
                }
            }
        }

        // Red de seguridad complementaria al `finally` de arriba: libera
        // EscriturasEnCurso cuando el trabajo termina, de cualquier forma.
        if (conGuard) {
            // invokeOnCompletion fires once the job is complete, whether it finished, failed or
            // was cancelled, and at once if it already is, so each iniciar above gets its
            // terminar.
            trabajo.invokeOnCompletion { EscriturasEnCurso.terminar() }
        }
        // True means only that the work was launched; its outcome reaches the caller through the
        // callbacks, dialogState and uiMessage.
        return true
    }

    /** [ejecutarOperacion] cuando el módulo pasa la operación principal como `operacion`. */
    protected fun <T> ejecutarOperacion(
        evitarDobleClick: Boolean? = null,
        bloquearConcurrente: Boolean? = null,
        mutation: Boolean? = null,
        mostrarCarga: Boolean? = null,
        mostrarLoading: Boolean? = null,
        conCarga: Boolean? = null,
        onLoading: Boolean? = null,
        bloquearEscenaPrincipal: Boolean? = null,
        accion: String? = null,
        tag: String? = null,
        nombre: String? = null,
        nombreOperacion: String? = null,
        logTag: String? = null,
        rutaLog: String? = null,
        linea: String? = null,
        vistaOrigen: String? = null,
        nombreCache: String? = null,
        clave: String? = null,
        key: String? = null,
        onSuccess: (suspend (T) -> Unit)? = null,
        onExito: (suspend (T) -> Unit)? = null,
        alExito: (suspend (T) -> Unit)? = null,
        onRespuesta: (suspend (T) -> Unit)? = null,
        alExitoso: (suspend (T) -> Unit)? = null,
        alEjecutar: (suspend (T) -> Unit)? = null,
        onError: (suspend (BackendException) -> Unit)? = null,
        alErrorBackend: (suspend (BackendException) -> Unit)? = null,
        alError: (suspend (BackendException) -> Unit)? = null,
        alFallar: (suspend (BackendException) -> Unit)? = null,
        alErrorTipado: (suspend (BackendException) -> Unit)? = null,
        overrideErrorHandler: (suspend (BackendException) -> Unit)? = null,
        onErrorNegocio: (suspend (BackendException) -> Unit)? = null,
        onBusy: (() -> Unit)? = null,
        alOcupado: (() -> Unit)? = null,
        onOperacionActiva: (() -> Unit)? = null,
        onMutexOcupado: (() -> Unit)? = null,
        onInterrupted: (() -> Unit)? = null,
        alInterrumpir: (() -> Unit)? = null,
        onCancel: (suspend () -> Unit)? = null,
        alCancelar: (suspend () -> Unit)? = null,
        onCancelado: (suspend () -> Unit)? = null,
        onFinally: (suspend () -> Unit)? = null,
        finalizar: (suspend () -> Unit)? = null,
        onFinal: (suspend () -> Unit)? = null,
        onFinalizar: (suspend () -> Unit)? = null,
        alFinalizar: (suspend () -> Unit)? = null,
        alTerminar: (suspend () -> Unit)? = null,
        finalmente: (suspend () -> Unit)? = null,
        finallyStep: (suspend () -> Unit)? = null,
        onFinalizacion: (suspend () -> Unit)? = null,
        alFinal: (suspend () -> Unit)? = null,
        onTerminar: (suspend () -> Unit)? = null,
        onFinFallo: (suspend () -> Unit)? = null,
        operacion: suspend () -> T,
    ): Boolean = ejecutarOperacion(
        evitarDobleClick = evitarDobleClick,
        bloquearConcurrente = bloquearConcurrente, mutation = mutation,
        mostrarCarga = mostrarCarga, mostrarLoading = mostrarLoading, conCarga = conCarga,
        onLoading = onLoading, bloquearEscenaPrincipal = bloquearEscenaPrincipal,
        accion = accion, tag = tag, nombre = nombre, nombreOperacion = nombreOperacion,
        logTag = logTag, rutaLog = rutaLog, linea = linea, vistaOrigen = vistaOrigen,
        nombreCache = nombreCache, clave = clave, key = key, onSuccess = onSuccess,
        onExito = onExito, alExito = alExito, onRespuesta = onRespuesta, alExitoso = alExitoso,
        alEjecutar = alEjecutar, onError = onError, alErrorBackend = alErrorBackend,
        alError = alError, alFallar = alFallar, alErrorTipado = alErrorTipado,
        overrideErrorHandler = overrideErrorHandler, onErrorNegocio = onErrorNegocio,
        onBusy = onBusy, alOcupado = alOcupado, onOperacionActiva = onOperacionActiva,
        onMutexOcupado = onMutexOcupado, onInterrupted = onInterrupted,
        alInterrumpir = alInterrumpir, onCancel = onCancel, alCancelar = alCancelar,
        onCancelado = onCancelado, onFinally = onFinally, finalizar = finalizar,
        onFinal = onFinal, onFinalizar = onFinalizar, alFinalizar = alFinalizar,
        alTerminar = alTerminar, finalmente = finalmente, finallyStep = finallyStep,
        onFinalizacion = onFinalizacion, alFinal = alFinal, onTerminar = onTerminar,
        onFinFallo = onFinFallo,
        bloque = operacion,
    )

    /** [ejecutarOperacion] cuando el módulo pasa la operación principal como `operation`. */
    protected fun <T> ejecutarOperacion(
        evitarDobleClick: Boolean? = null,
        bloqueaSubmit: Boolean? = null,
        mostrarCarga: Boolean? = null,
        showLoading: Boolean? = null,
        mostrarOverlay: Boolean? = null,
        operacion: String? = null,
        accion: String? = null,
        tag: String? = null,
        nombre: String? = null,
        operationName: String? = null,
        opName: String? = null,
        clave: String? = null,
        key: String? = null,
        operacionId: String? = null,
        trackingKey: String? = null,
        operationKey: String? = null,
        onSuccess: (suspend (T) -> Unit)? = null,
        exito: (suspend (T) -> Unit)? = null,
        onLogicSuccess: (suspend (T) -> Unit)? = null,
        onError: (suspend (BackendException) -> Unit)? = null,
        onFailure: (suspend (BackendException) -> Unit)? = null,
        falla: (suspend (BackendException) -> Unit)? = null,
        onBackendError: (suspend (BackendException) -> Unit)? = null,
        onLogicError: (suspend (BackendException) -> Unit)? = null,
        onBusy: (() -> Unit)? = null,
        onOperacionEnCurso: (() -> Unit)? = null,
        onKeyBusy: (() -> Unit)? = null,
        onOffline: (() -> Unit)? = null,
        onCancel: (suspend () -> Unit)? = null,
        onFinally: (suspend () -> Unit)? = null,
        finally: (suspend () -> Unit)? = null,
        onComplete: (suspend () -> Unit)? = null,
        limpiarUi: (suspend () -> Unit)? = null,
        onFinished: (suspend () -> Unit)? = null,
        esperarLogin: Boolean? = null,
        recuperable: Boolean? = null,
        clearPreviousSuccess: Boolean? = null,
        operation: suspend () -> T,
    ): Boolean = ejecutarOperacion(
        evitarDobleClick = evitarDobleClick,
        bloqueaSubmit = bloqueaSubmit, mostrarCarga = mostrarCarga, showLoading = showLoading,
        mostrarOverlay = mostrarOverlay, operacion = operacion, accion = accion, tag = tag,
        nombre = nombre, operationName = operationName, opName = opName, clave = clave,
        key = key, operacionId = operacionId, trackingKey = trackingKey,
        operationKey = operationKey, onSuccess = onSuccess, exito = exito,
        onLogicSuccess = onLogicSuccess, onError = onError, onFailure = onFailure, falla = falla,
        onBackendError = onBackendError, onLogicError = onLogicError, onBusy = onBusy,
        onOperacionEnCurso = onOperacionEnCurso, onKeyBusy = onKeyBusy, onOffline = onOffline,
        onCancel = onCancel, onFinally = onFinally, finally = finally, onComplete = onComplete,
        limpiarUi = limpiarUi, onFinished = onFinished, esperarLogin = esperarLogin,
        recuperable = recuperable, clearPreviousSuccess = clearPreviousSuccess,
        bloque = operation,
    )

    /** [ejecutarOperacion] cuando el módulo pasa la operación principal como `accion`. */
    protected fun <T> ejecutarOperacion(
        evitarDobleClick: Boolean? = null,
        mostrarCarga: Boolean? = null,
        operacion: String? = null,
        tag: String? = null,
        nombreOperacion: String? = null,
        operationId: String? = null,
        onSuccess: (suspend (T) -> Unit)? = null,
        onExito: (suspend (T) -> Unit)? = null,
        aplicar: (suspend (T) -> Unit)? = null,
        onError: (suspend (BackendException) -> Unit)? = null,
        alErrorBackend: (suspend (BackendException) -> Unit)? = null,
        onOcupado: (() -> Unit)? = null,
        onSinConexion: (suspend () -> Unit)? = null,
        alFinalizar: (suspend () -> Unit)? = null,
        alTerminar: (suspend () -> Unit)? = null,
        onUltimo: (suspend () -> Unit)? = null,
        inferirModulo: Boolean? = null,
        accion: suspend () -> T,
    ): Boolean = ejecutarOperacion(
        evitarDobleClick = evitarDobleClick,
        mostrarCarga = mostrarCarga, operacion = operacion, tag = tag,
        nombreOperacion = nombreOperacion, operationId = operationId, onSuccess = onSuccess,
        onExito = onExito, aplicar = aplicar, onError = onError, alErrorBackend = alErrorBackend,
        onOcupado = onOcupado, onSinConexion = onSinConexion, alFinalizar = alFinalizar,
        alTerminar = alTerminar, onUltimo = onUltimo, inferirModulo = inferirModulo,
        bloque = accion,
    )
}
