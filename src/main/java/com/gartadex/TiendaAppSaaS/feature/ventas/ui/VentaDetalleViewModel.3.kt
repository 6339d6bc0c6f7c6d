package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoConsumoLote
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoDevolucion
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class VentaDetalleViewModel : BaseViewModel() {

    private val aritmetica = AritmeticaDecimal()

    private val _uiState = MutableStateFlow(VentaDetalleUiState())

    // Idempotency key for the in-flight return; cleared when the form opens or is cancelled.
    private var devolucionEnCursoKey: String? = null

    fun abrirDevolucion() {
        val det = _uiState.value.detalle ?: return
        // Returns apply only to confirmed sales and only when puedeDevolver allows them.
        if (EstadoVenta.from(det.estadoVenta) != EstadoVenta.CONFIRMADA || !puedeDevolver) return
        // Opening the form always starts without a key, so a new return never reuses one from an
        // earlier attempt.
        devolucionEnCursoKey = null

        // Present each top-level line in the unit it was sold in: lines with a presentation
        // show quantities divided by factorConversion, the rest 1:1 in the base unit.
        // Combo component rows (comboId != null) are hidden here.
        val uno = Decimal("1")
        val lineas = det.lineas
            .filter { it.comboId == null }
            .mapNotNull { l ->
                val devuelto = l.cantidadDevuelta ?: Decimal.ZERO
                val restableBase = l.cantidad.minus(devuelto)
                // Lines with nothing left to return are dropped entirely rather than shown with
                // zero.
                if (restableBase.signum() <= 0) return@mapNotNull null
                val factor = l.factorConversion
                // A missing, zero or negative factor falls back to the base unit with factor 1, so
                // no division by zero can happen.
                val esPres = l.presentacionId != null && factor != null && factor.signum() > 0
                val f = if (esPres) factor!! else uno
                // In presentation units. Uses the stored presentation quantity when present, else
                // the base quantity divided by the factor at 4 decimals: 24 base units with factor
                // 12 give 2.
                val vendido = if (esPres) l.cantidadPresentacion ?: aritmetica.dividir(l.cantidad, f, 4) else l.cantidad
                // Already returned base units are converted the same way, so 6 returned with
                // factor 12 become 0.5 and restable comes out as 1.5.
                val yaDevuelto = if (esPres) aritmetica.dividir(devuelto, f, 4) else devuelto
                DevolucionLineaUi(
                    ventaDetalleId = l.id,
                    // Current product name if present, else the name stored on the sale.
                    productoNombre = l.nombreProductoActual ?: l.nombreProducto,
                    productoCodigo = l.codigoInterno,
                    presentacionNombre = l.presentacionNombre,
                    unidadAbreviatura = l.unidadMedidaAbreviatura,
                    esPresentacion = esPres,
                    factorConversion = f,
                    cantidadVendida = vendido,
                    cantidadYaDevuelta = yaDevuelto,
                    restable = vendido.minus(yaDevuelto),
                    // Per-item figures taken from the sale line.
                    precioUnitario = l.precioUnitario,
                    descuento = l.descuento,
                    lineSubtotal = l.subtotal,
                )
            }
        // If every line is fully returned, the form never opens and the panel stays where it was.
        if (lineas.isEmpty()) return

        val form = DevolucionFormUi(
            ventaId = det.id,
            numeroDocumento = det.numeroDocumento ?: det.numeroInterno.toString().padStart(6, '0'),
            // Pending balance of the sale; zero when there is no payment data.
            saldoPendiente = det.pago?.saldoPendiente ?: Decimal.ZERO,
            esCreditoFiscal = det.documentoFelId != null,
            lineas = lineas,
        )
        // Open the form, then load the restitution-source options.
        _uiState.update {
            it.copy(panelMode = VentaPanelMode.DEVOLUCION, devolucion = form)
        }
        // The merge writes the options into the form only if it is still open. The per-line map is
        // stored either way.
        cargarFuentes({ it }, { s, opciones, map1 -> s.copy(devolucion = s.devolucion?.copy(fuentesRestitucion = opciones), devolucionFuentesPorDetalle = map1) })
    }

    // Return form edits.
    fun setDevolucionMotivo(motivo: MotivoDevolucion) = actualizarDevolucion { f ->
        // In a partial return only the motives in PARTIAL_SAFE_MOTIVOS are accepted.
        if (esDevolucionParcial(f.lineas) && motivo !in PARTIAL_SAFE_MOTIVOS) f
        else f.copy(motivo = motivo)
    }
    fun setDevolucionNota(nota: String) = actualizarDevolucion { it.copy(nota = nota) }
    fun setDevolucionCantidad(ventaDetalleId: Long, cantidad: Decimal) =
        actualizarDevolucion { f ->
            f.copy(lineas = f.lineas.map {
                if (it.ventaDetalleId != ventaDetalleId) return@map it
                val max = it.restable
                // Clamps the entry to [0, restable]. With restable 2, an entry of 5 becomes 2 and
                // -1 becomes 0.
                val q = when { cantidad.signum() < 0 -> Decimal.ZERO; cantidad > max -> max; else -> cantidad }
                // Sin factura: una línea en 0 se des-selecciona y reinicia reingreso y motivo;
                // al reactivarla (0 → >0) en consignación se pre-llenan los valores por defecto.
                val normal = q.signum() == 0 && esSinFacturaNormal(f)
                // Outside the normal sin-factura case, a line stays selected once chosen, even
                // when its quantity goes back to 0.
                val seleccionada = if (normal) false else (it.seleccionada || q.signum() > 0)
                val reingresa = if (normal) false else when {
                    // Turning a selected line down to 0 clears its restock flag.
                    it.seleccionada && q.signum() == 0 -> false
                    // Only the 0 → >0 transition of an unselected line in consignación forces
                    // restock on. Later edits keep the user's choice.
                    !it.seleccionada && q.signum() > 0 && esSinFacturaConsignacion(f) -> true
                    else -> it.reingresaAlStock
                }
                val motivoConsumo = when {
                    normal -> null
                    !it.seleccionada && q.signum() > 0 && esSinFacturaConsignacion(f) -> MotivoConsumoLote.PROMO_COMPARTIDA
                    else -> it.motivoConsumo
                }
                it.copy(cantidadADevolver = q, seleccionada = seleccionada, reingresaAlStock = reingresa, motivoConsumo = motivoConsumo)
            })
        }
    fun toggleDevolucionReingresa(ventaDetalleId: Long, reingresa: Boolean) =
        actualizarDevolucion { f ->
            f.copy(lineas = f.lineas.map {
                // Consignación sin factura: al pasar una línea a NO-reingresa se pre-llena el
                // motivo de consumo con PROMO_COMPARTIDA, conservando uno ya elegido.
                if (it.ventaDetalleId != ventaDetalleId) {
                    it
                } else if (!reingresa && esSinFacturaConsignacion(f)) {
                    it.copy(reingresaAlStock = false, motivoConsumo = it.motivoConsumo ?: MotivoConsumoLote.PROMO_COMPARTIDA)
                } else {
                    it.copy(reingresaAlStock = reingresa)
                }
            })
        }

    // Sets the consumption reason of one line.
    fun setDevolucionMotivoConsumo(ventaDetalleId: Long, motivo: MotivoConsumoLote) =
        actualizarDevolucion { f ->
            f.copy(lineas = f.lineas.map {
                if (it.ventaDetalleId == ventaDetalleId) it.copy(motivoConsumo = motivo) else it
            })
        }

    // Restitution source of a partial return.
    fun seleccionarFuenteDevolucionParcial(id: Long?) =
        actualizarDevolucion { it.copy(fuenteRestitucionSeleccionada = id) }

    fun cancelarDevolucion() {
        // Never dismiss mid-flight.
        if (_uiState.value.devolucion?.isSubmitting == true) return
        devolucionEnCursoKey = null
        _uiState.update { it.copy(panelMode = VentaPanelMode.DETALLE, devolucion = null) }
    }

    /**
     * Handles BACK by closing one panel level: detalle → not consumed (the host exits);
     * seguimiento → detalle; devolución/crédito/FEL → closes the panel; abono → source
     * selector, then receipt phase, then error or close. Nothing happens while an abono
     * is submitting. Returns true if the back was consumed.
     */
    fun atras(): Boolean {
        val s = _uiState.value
        when (s.panelMode) {
            // Returning false leaves BACK to the host.
            VentaPanelMode.DETALLE -> return false       // sin nivel consumido → el host sale
            VentaPanelMode.DEVOLUCION -> cancelarDevolucion()
            VentaPanelMode.GESTION_CREDITO -> cerrarGestionCredito()
            VentaPanelMode.SEGUIMIENTO -> volverADetalle()
            VentaPanelMode.CERTIFICAR_FEL -> cerrarCertificarFel()
            VentaPanelMode.REGISTRAR_ABONO, VentaPanelMode.SALDAR_FACTURA -> when {
                // Order matters. The source selector and the receipt phase are closed first, even
                // while a submission is in flight. Only after those does an in-flight submission
                // block BACK.
                s.abono?.mostrarSelectorFuente == true -> cerrarSelectorFuente()
                (s.abono?.comprobanteFase ?: ComprobanteFase.NINGUNA) != ComprobanteFase.NINGUNA -> cerrarTrasComprobante()
                s.abono?.isSubmitting == true -> Unit            // no te saca a media petición
                s.abono?.error != null -> cancelarAbonoTrasError()
                else -> cerrarRegistrarAbono()
            }
        }
        return true
    }

    fun abrirSeguimiento() {
        _uiState.update {
            it.copy(
                panelMode = VentaPanelMode.SEGUIMIENTO,
                logisticaError = null,
            )
        }
    }

    fun volverADetalle() {
        // Never dismiss the Seguimiento panel mid-flight.
        if (_uiState.value.isSubmittingLogistica) return
        _uiState.update {
            it.copy(
                panelMode = VentaPanelMode.DETALLE,
                logisticaError = null,
            )
        }
    }

    /**
     * Advances the sale's logistics state to the next step of its variant, if there is one.
     */
    fun avanzarEstadoLogistico() {
        val det = _uiState.value.detalle ?: return
        // When the current state has no next step, nothing is sent.
        val siguiente = siguienteEstadoLogistico(
            EstadoLogistico.from(det.estadoLogistico),
            det.requiereEntrega == true,
        ) ?: return
        actualizarLogistica(det.id, siguiente)
    }

    /** Marks the order as not delivered. */
    fun marcarNoEntregado() {
        val det = _uiState.value.detalle ?: return
        actualizarLogistica(det.id, EstadoLogistico.NO_ENTREGADO)
    }

}
