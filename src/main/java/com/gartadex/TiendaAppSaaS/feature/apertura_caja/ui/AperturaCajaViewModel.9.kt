package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.VentasSinSubirCierre
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AperturaCajaViewModel(
    /** Resuelve las ventas sin subir que bloquean el cierre; puede no estar disponible. */
    private val ventasSinSubirCierre: VentasSinSubirCierre?,
) : BaseViewModel() {

    internal val _uiState = MutableStateFlow(AperturaCajaUiState())

    // ── Gate "ventas sin subir" ─────────────────────────────────────────

    /**
     * Cierra la revisión de ventas sin subir. Con cierre embebido además cancela el cierre; si no,
     * vuelve a la pantalla de Caja principal.
     */
    fun revisarVentasSinSubir() {
        if (!puedeRevisarVentasEnCaja) return
        if (_uiState.value.cierreEmbebido) {
            // The review is hidden before the embedded closing is cancelled.
            _uiState.update { it.copy(mostrarVentasSinSubir = false) }
            cancelarCierre()
            return
        }
        _uiState.update {
            it.copy(
                pantalla = MiCajaPantalla.CAJA_PRINCIPAL,
                cierreEmbebido = false,
                mostrarVentasSinSubir = false,
            )
        }
    }

    // Sube las ventas pendientes una sola vez; mientras corre, `resolviendoVentas` evita repetirla.
    fun subirVentasSinSubir() {
        // With no gate available, this does nothing.
        val gate = ventasSinSubirCierre ?: return
        if (_uiState.value.resolviendoVentas) return
        // The flag is set before launching, so a second call made while the upload runs returns
        // early.
        _uiState.update { it.copy(resolviendoVentas = true) }
        viewModelScope.launch {
            gate.subir()
            _uiState.update { it.copy(resolviendoVentas = false) }
        }
    }

    // ── Actualizadores del form de cierre ──────

    private fun updateFormCerrar(
        transform: (CerrarCajaFormState) -> CerrarCajaFormState
    ) = _uiState.update { it.copy(formCerrar = transform(it.formCerrar)) }

    fun irAConteoCierre() =
        _uiState.update { it.copy(pasoCierre = PasoCierre.CONTEO_CIERRE) }

    fun irAConteoDejado() =
        _uiState.update { it.copy(pasoCierre = PasoCierre.CONTEO_DEJADO) }

    fun volverFormCierre() =
        _uiState.update { it.copy(pasoCierre = PasoCierre.FORM) }

    fun actualizarConteoCierre(cents: Long, cantidad: Int) =
        _uiState.update { it.copy(conteoCierre = it.conteoCierre.conCantidad(cents, cantidad)) }

    fun actualizarConteoDejado(cents: Long, cantidad: Int) =
        _uiState.update { it.copy(conteoDejado = it.conteoDejado.conCantidad(cents, cantidad)) }

    /**
     * Denominations not listed in DENOMINACIONES_GT match neither group, so they are kept whether
     * billetes is true or false.
     */
    fun limpiarGrupoConteo(billetes: Boolean) = _uiState.update { s ->
        // Quita del conteo las denominaciones del grupo elegido (billetes o monedas).
        fun limpiar(m: Map<Long, Int>): Map<Long, Int> =
            m.filterKeys { cents -> DENOMINACIONES_GT.firstOrNull { it.cents == cents }?.esBillete != billetes }

        when {
            // MODO APERTURA INICIAL: Solo toca 'conteoApertura'
            s.pantalla == MiCajaPantalla.ABRIR -> {
                // The ABRIR screen is checked first, so the opening count wins even if pasoCierre
                // is still CONTEO_DEJADO.
                s.copy(conteoApertura = limpiar(s.conteoApertura))
            }
            // MODO DEJADO (Cajero): Solo toca 'conteoDejado'
            s.pasoCierre == PasoCierre.CONTEO_DEJADO -> {
                s.copy(conteoDejado = limpiar(s.conteoDejado))
            }
            // MODO CIERRE (Cajero): Solo toca 'conteoCierre'
            else -> {
                s.copy(conteoCierre = limpiar(s.conteoCierre))
            }
        }
    }

    // Máximo por denominación (en centavos) que se puede llevar: la `cantidad` confirmada en
    // `detalleEfectivoCierre`, con 0 para las denominaciones que no aparecen. Sin detalle
    // confirmado no hay máximos.
    fun maximosDejado(): Map<Long, Int> {
        val confirmado = _uiState.value.formCerrar.detalleEfectivoCierre ?: return emptyMap()
        val base = confirmado.associate { aCentavos(it.denominacion) to it.cantidad }
        // Every listed denomination gets a key, with 0 when it was not confirmed. Confirmed
        // amounts outside the list are dropped. If one amount repeats, its last quantity wins.
        return DENOMINACIONES_GT.associate { den -> den.cents to (base[den.cents] ?: 0) }
    }

    // ── Modo "Llevar efectivo" ──────────
    /**
     * ¿Está activo el modo "Llevar efectivo" y hay un detalle confirmado del cierre contra el cual
     * complementar?
     */
    fun modoLlevarEfectivo(): Boolean =
        _uiState.value.modoLlevarCierre && _uiState.value.formCerrar.detalleEfectivoCierre != null

    fun cambiarModoLlevar(llevar: Boolean) {
        val s = _uiState.value
        val maximos = maximosDejado()
        // Each denomination becomes its maximum minus the amount left, and zero results are
        // dropped. Example: maximum 5 and 2 left gives 3; maximum 5 and 5 left drops the key. With
        // no confirmed closing detail the maximums are empty, so this is empty too.
        val nuevoConteoDejado = if (s.formCerrar.detalleEfectivoDejado != null) {
            // Convierte el conteo dejado en su complemento respecto del máximo por denominación,
            // conservando solo las denominaciones con cantidad positiva.
            maximos.mapValues { (den, max) -> max - (s.conteoDejado[den] ?: 0) }.filterValues { it > 0 }
        } else {
            // Sin dejado registrado, el conteo empieza vacío.
            emptyMap()
        }
        _uiState.update { it.copy(modoLlevarCierre = llevar, conteoDejado = nuevoConteoDejado) }
    }

    /** Confirma el conteo DE CIERRE y vuelve al FORM. */
    fun usarConteoCierre() {
        val s = _uiState.value
        val detalle = detalleDeConteo(s.conteoCierre)
        // The maximums for the left-behind count come from this detail. A different detail makes
        // the earlier left-behind detail and count stale, so both are cleared.
        val cambio = detalle != s.formCerrar.detalleEfectivoCierre
        updateFormCerrar { f ->
            f.copy(
                totalEfectivoDeclarado = totalConteo(s.conteoCierre),
                detalleEfectivoCierre  = detalle,
                detalleEfectivoDejado  = if (cambio) null else f.detalleEfectivoDejado,
            )
        }
        // Si cambió lo contado, el conteo del dejado se recuenta de cero.
        if (cambio) {
            _uiState.update { it.copy(conteoDejado = emptyMap()) }
        }
        // Called only after the form holds the new amounts and details.
        sincronizarTrasladoCierre()
        // The step returns to FORM only after everything else is updated.
        _uiState.update { it.copy(pasoCierre = PasoCierre.FORM) }
    }

    /**
     * Confirma el conteo DE LO QUE DEJA/ENTREGA, lo pasa al form de cierre y vuelve al FORM.
     */
    fun usarConteoDejado() {
        val s = _uiState.value
        val detalle = detalleDeConteo(s.conteoDejado)
        // "Llevar efectivo" → complemento respecto de los máximos; si no, el total contado.
        val (monto, detalleFinal) =
            if (modoLlevarEfectivo()) complementoDejado(maximosDejado(), s.conteoDejado)
            else Pair(totalConteo(s.conteoDejado), detalle)
        updateFormCerrar {
            it.copy(
                efectivoDejado        = monto,
                detalleEfectivoDejado = detalleFinal,
            )
        }
        sincronizarTrasladoCierre()
        _uiState.update { it.copy(pasoCierre = PasoCierre.FORM) }
    }

}
