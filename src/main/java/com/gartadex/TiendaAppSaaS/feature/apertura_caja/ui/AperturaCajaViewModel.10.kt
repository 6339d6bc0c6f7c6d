package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.TrasladoCierreRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.DetalleEfectivoItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class AperturaCajaViewModel : BaseViewModel() {

    private val _uiState = MutableStateFlow(AperturaCajaUiState())

    // ── Form cerrar caja ─────────────────────────────────────────────────────

    /** Desglose de lo que se QUEDA como fondo del siguiente turno. */
    private fun complementoDejado(contadoEnCierre: Map<Long, Int>, llevado: Map<Long, Int>): Pair<Long, List<DetalleEfectivoItem>> {
        // Denominations taken in full or over-taken are dropped instead of going negative, e.g.
        // counted {100: 5} and taken {100: 2} leave {100: 3}.
        val restante = contadoEnCierre.mapValues { (den, e) ->
            e - (llevado[den] ?: 0)
        }.filterValues { it > 0 }
        return totalConteo(restante) to detalleDeConteo(restante)
    }
    fun digitarMontoCierre(cents: Long?) = updateFormCerrar {
        // With a pool destination the typed cents are ignored: missing denominations are filled
        // and the total is always recomputed from the breakdown.
        if (it.destinoDejadoPoolId != null) {
            // Contabilidad por denominación: el detalle manda y el total es su suma.
            val cerrar = rellenarFaltantes(it.denominacionesCerrar)
            it.copy(
                denominacionesCerrar = cerrar,
                montoCierreCents = cerrar.totalCenavos(),
                errores = emptyMap()
            )
        } else {
            it.copy(montoCierreCents = cents, errores = emptyMap())
        }
    }.also { sincronizarTrasladoCierre() }

    // Digitar lo dejado también sincroniza el traslado automático.
    fun digitarMontoDejado(cents: Long?) = updateFormCerrar {
        if (it.destinoDejadoPoolId != null) {
            val dejar = rellenarFaltantes(it.denominacionesDejar)
            it.copy(
                denominacionesDejar = dejar,
                montoDejadoCents = dejar.totalCenavos(),
                errores = emptyMap()
            )
        } else {
            it.copy(montoDejadoCents = cents, errores = emptyMap())
        }
    }.also { sincronizarTrasladoCierre() }

    fun updateObservacionesCierre(v: String) = updateFormCerrar { it.copy(observaciones = v) }
    fun updateMotivoAdmin(v: String) = updateFormCerrar { it.copy(motivoAdmin = v) }

    fun agregarTraslado() = updateFormCerrar {
        it.copy(
            traslados = it.traslados + TrasladoCierreFormItem(idGenerator.newUuidV7()),
            errores = emptyMap()
        )
    }

    fun eliminarTraslado(uid: String) = updateFormCerrar {
        it.copy(
            traslados = it.traslados.filterNot { t -> t.uid == uid },
            errores = emptyMap()
        )
    }

    fun updateTraslado(uid: String, transform: (TrasladoCierreFormItem) -> TrasladoCierreFormItem) =
        updateFormCerrar {
            it.copy(
                traslados = it.traslados.map { t -> if (t.uid == uid) transform(t) else t },
                errores = emptyMap()
            )
        }

    /**
     * Auto-sincroniza el traslado de cierre: lo contado en el cierre menos lo DEJADO en vivo,
     * menos los traslados manuales. Solo crea/actualiza/quita su propia fila
     * ([TRASLADO_AUTO_UID]); las del usuario quedan intactas. Mientras falte lo contado o lo
     * dejado no se materializa ninguna cifra.
     */
    private fun sincronizarTrasladoCierre() =
        updateFormCerrar(::recalcularTrasladoAuto)

    // El dejado se usa tal cual se digitó: puede ser 0 y eso es válido; sin él no se calcula monto.
    // La fila automática nueva se siembra con una descripción por defecto.
    internal fun recalcularTrasladoAuto(form: CerrarCajaFormState): CerrarCajaFormState {
        // Example: counted 50000, left 20000 and manual transfers 10000 give an automatic row of
        // 20000 cents; a result of zero or less removes the row.
        val contado = form.montoCierreCents
        val dejado = form.montoDejadoCents
        val anterior = form.traslados.find { it.uid == TRASLADO_AUTO_UID }
        val sinAuto = form.traslados.filterNot { it.uid == TRASLADO_AUTO_UID }
        // Only rows with a valid amount count toward the manual total; the automatic row is
        // excluded, so its previous amount never reduces itself.
        val manual = sinAuto.sumOf { it.montoValido ?: 0L }
        val monto = if (contado != null && dejado != null) {
            (contado - dejado - manual).takeIf { it > 0 }
        } else {
            null
        }
        val nuevos = if (monto != null) {
            // Reusing the existing row keeps fields the user already set on it, such as the
            // destination or description; only the amount is replaced.
            val base = anterior ?: TrasladoCierreFormItem(
                TRASLADO_AUTO_UID,
                descripcion = "Traslado de cierre de caja"
            )
            sinAuto + base.copy(montoValido = monto)
        } else {
            sinAuto
        }
        return form.copy(traslados = nuevos)
    }

    // Saldo esperado al cierre según el resumen del turno, en centavos (null si no hay resumen).
    private fun getSaldoEsperadoCierreCents(): Long? = _uiState.value.resumenCierre?.montoCierreCalculado?.let { aCentavos(it) }

    fun solicitarConfirmacionCierre() {
        val esAdmin = _uiState.value.cierreAdmin != null
        // Only non-admin closings are blocked while sales are still unsent; an admin closing skips
        // this check.
        if (!esAdmin && _uiState.value.ventasSinSubir > 0) {
            _uiState.update { it.copy(avisoVentasSinSubir = true) }
            return
        }
        val form = _uiState.value.formCerrar.validar(getSaldoEsperadoCierreCents(), esAdmin)
        _uiState.update { it.copy(formCerrar = form) }
        if (form.esValido(esAdmin)) _uiState.update { it.copy(confirmandoCierre = true) }
    }

    fun cancelarConfirmacionCierre() = _uiState.update { it.copy(confirmandoCierre = false) }

    fun confirmarCierre() {
        val st = _uiState.value
        val id = st.cierreAperturaId ?: return
        val esAdmin = st.cierreAdmin != null
        // Blocks a second submit while one is in flight; isSubmitting is reset in finalmente on
        // both success and failure.
        if (st.isSubmitting) return
        // Validation is repeated here because the form or the expected balance may have changed
        // since the confirmation was requested.
        val form = st.formCerrar.validar(getSaldoEsperadoCierreCents(), esAdmin)
        if (!form.esValido(esAdmin)) {
            _uiState.update { it.copy(formCerrar = form, confirmandoCierre = false) }
            return
        }
        // The non-null assertions rely on esValido having passed for the form and on each transfer
        // passing its own esValido.
        val montoTotal = centavosADecimal(form.montoCierreCents!!)
        val trasladosReq = form.traslados.filter { it.esValido }.map {
            TrasladoCierreRequest(
                fuenteDestinoId = it.fuenteDestinoId!!,
                monto = centavosADecimal(it.montoValido!!),
                descripcion = it.descripcion.trim().ifBlank { null }
            )
        }.ifEmpty { null }
        // Lo dejado para el siguiente turno (null si no se digitó).
        val montoDejadoDecimal = form.montoDejadoCents?.let { centavosADecimal(it) }

        // Setting isSubmitting before launching closes the window for a double confirmation.
        _uiState.update { it.copy(isSubmitting = true, confirmandoCierre = false) }
        val operacion = if (esAdmin) "cerrarTurnoAdmin" else "cerrarTurno"
        ejecutarOperacion(true, operacion = operacion, alExito = { idSync ->
            _uiState.update {
                it.copy(
                    isSubmitting = false,
                    cierreExitoso = true,
                    cierreAperturaId = null,
                    resumenCierre = null,
                    cierreAdmin = null,
                    confirmandoCierre = false,
                    formCerrar = CerrarCajaFormState(),
                    sinTurnoMensaje = if (esAdmin) "Turno cerrado administrativamente" else "Turno cerrado"
                )
            }
            avisar(UiMessage("Sincronizando cierre…", idSyncPendiente = idSync))
        }, alError = { e ->
            // Límite del plan excedido: además del aviso se muestra el diálogo de error.
            if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
            avisar(OverlayMessages.errorOperacion(e.mensaje.ifBlank {
                if (esAdmin) "No se pudo cerrar el turno administrativamente."
                else "No se pudo cerrar el turno."
            }))
        }, finalmente = { _uiState.update { it.copy(isSubmitting = false) } }) {
            if (esAdmin) {
                repository.cerrarAdmin(
                    id = id,
                    montoCierre = montoTotal,
                    motivoAdmin = form.motivoAdmin.trim(),
                    observaciones = form.observaciones.ifBlank { null },
                    traslados = trasladosReq,
                    montoDejado = montoDejadoDecimal
                )
            } else {
                repository.cerrar(
                    id = id,
                    montoCierre = montoTotal,
                    observaciones = form.observaciones.ifBlank { null },
                    traslados = trasladosReq,
                    montoDejado = montoDejadoDecimal
                )
            }
        }
    }

}

// Marcador del traslado que AperturaCajaViewModel.recalcularTrasladoAuto materializa y mantiene vivo.
private const val TRASLADO_AUTO_UID = "__dejado_siguiente_turno__"
