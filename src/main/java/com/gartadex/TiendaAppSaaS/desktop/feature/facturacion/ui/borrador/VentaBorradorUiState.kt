package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.runtime.Immutable
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.ClienteInfoPagoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.ClienteSugerenciaUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.MetodoPago
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.ModalidadPago
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal
import java.math.BigDecimal

/**
 * Estado completo del borrador de venta. Agrupa las 3 capas (encabezado,
 * líneas, buscador). La regla de modalidad se DERIVA en las propiedades
 * computadas de abajo, no se almacena.
 */
@Immutable
data class VentaBorradorUiState(

    // ── Control global ─────────────────────────────────────────────
    val cargando: Boolean = true,
    val ventaId: Long = 0L,
    /** Aviso cuando la venta ya dejó de estar BORRADOR porque la procesó otro usuario. */
    val avisoProcesadaPorOtro: String? = null,

    // ── Encabezado plegable ────────────────────────────────────────
    val numeroVenta: String = "",
    val vendedorNombre: String = "",
    val tipoVenta: TipoVenta = TipoVenta.DIRECTA,
    val subtotal: BigDecimal = BigDecimal.ZERO,
    val totalDescuento: BigDecimal = BigDecimal.ZERO,
    val totalImpuesto: BigDecimal = BigDecimal.ZERO,
    val total: BigDecimal = BigDecimal.ZERO,
    val clienteId: Long? = null,
    val clienteNombre: String = "Consumidor Final",
    val clienteNit: String? = null,
    val clienteCui: String? = null,
    val clienteTipoCliente: String? = null,
    val clienteSegmento: String? = null,
    // Búsqueda/asignación de cliente dentro de este mismo módulo.
    val clienteBusqueda: String = "",
    val sugerencias: List<ClienteSugerenciaUiModel> = emptyList(),
    /** True mientras se carga la lista del POS. */
    val posListaCargando: Boolean = false,
    /** True si la última carga de la lista del POS se hizo sin conexión. */
    val posListaOffline: Boolean = false,
    /** Estado de cuenta rápido del cliente seleccionado (info de pago debajo del nombre). */
    val clienteInfoPago: ClienteInfoPagoUiModel? = null,
    val cargandoClienteInfo: Boolean = false,
    // Modalidad de cobro: fuente de verdad vive aquí (encabezado); la derivada se calcula abajo.
    val tipoPagoSeleccionado: MetodoPago = MetodoPago.CONTADO,
    val fechaVencimiento: String = "",
    val nombreReferencia: String = "",
    val direccionEntrega: String = "",
    val observacion: String = "",
    val comentario: String = "",
    val isSubmittingEncabezado: Boolean = false,
    // El botón "Guardar" solo se habilita cuando hubo un cambio en algún campo editable.
    val hayCambiosSinGuardar: Boolean = false,
    // Efectivo recibido; solo sirve para mostrar el cambio tentativo.
    val efectivoTentativo: BigDecimal? = null,

    // ── Capa 2: líneas ─────────────────────────────────────────────
    val lineas: List<LineaBorradorUiModel> = emptyList(),
    val lineasEnOperacion: Set<Long> = emptySet(), // líneas con una operación en curso

    // ── Capa 3: buscador ───────────────────────────────────────────
    val mostrarBuscador: Boolean = false,
    val busquedaBuscador: String = "",
    val productosBuscador: List<ProductoConPresentacionesLocal> = emptyList(),
    val cargandoBuscador: Boolean = false,
    val isAgregandoLinea: Boolean = false,

    // ── Descarte explícito (modal con motivo opcional) ─────────────
    val mostrarDialogDescartar: Boolean = false,
    val motivoDescarte: String = "",
    val isDescartando: Boolean = false
) {
    /**
     * Modalidad de pago DERIVADA del método seleccionado. TARJETA y TRANSFERENCIA
     * cuentan como CONTADO.
     */
    val modalidadPago: ModalidadPago
        get() = when (tipoPagoSeleccionado) {
            // This when has no else branch, so every MetodoPago value must be mapped here. A value
            // added later has to be classified explicitly. TARJETA and TRANSFERENCIA count as
            // CONTADO, so they need neither a real client nor a due date.
            MetodoPago.CONTADO, MetodoPago.TARJETA, MetodoPago.TRANSFERENCIA -> ModalidadPago.CONTADO
            MetodoPago.ABONADO -> ModalidadPago.ABONADO
            MetodoPago.CREDITO -> ModalidadPago.CREDITO
        }

    // Sin cliente asignado (id null) se trata como Consumidor Final.
    val esClienteCF: Boolean get() = clienteId == null
    // This uses the same condition as requiereFechaVencimiento, but the two are kept separate.
    // Changing one rule does not change the other, so both must be updated if the modalities that
    // require credit data change.
    val requiereClienteReal: Boolean get() =
        modalidadPago == ModalidadPago.CREDITO || modalidadPago == ModalidadPago.ABONADO
    // This is true only when the method is CREDITO or ABONADO and clienteId is null, for example
    // CREDITO with no client assigned. While it is true, puedeGuardar stays false, so the header
    // cannot be saved.
    val advertenciaCliente: Boolean get() = requiereClienteReal && esClienteCF

    // A due date is required only for modalities that leave a balance pending, which are CREDITO
    // and ABONADO.
    val requiereFechaVencimiento: Boolean get() =
        modalidadPago == ModalidadPago.CREDITO || modalidadPago == ModalidadPago.ABONADO
    // isBlank means a value made only of spaces counts as missing. Any non-null message here
    // blocks puedeGuardar. Only blankness is checked here, not the date format.
    val errorFechaVencimiento: String? get() =
        if (requiereFechaVencimiento && fechaVencimiento.isBlank()) "Selecciona la fecha de vencimiento" else null

    /** La dirección solo se muestra en ventas con preparación y entrega. */
    val mostrarDireccion: Boolean get() = tipoVenta == TipoVenta.CON_PREP_Y_ENTREGA

    /** Guard: guardar bloqueado con errores de fecha/CF o con envío en curso o sin cambios
     *  pendientes. */
    val puedeGuardar: Boolean get() =
        !isSubmittingEncabezado && hayCambiosSinGuardar && errorFechaVencimiento == null && !advertenciaCliente

    /** La venta no puede quedarse sin líneas: solo se puede eliminar si queda más de una. */
    val puedeEliminarLineas: Boolean get() = lineas.size > 1

    /** Cambio tentativo = efectivo − total, mínimo 0. Sin efectivo el cambio es 0. */
    val cambioTentativo: BigDecimal get() =
        efectivoTentativo?.subtract(total)?.max(BigDecimal.ZERO) ?: BigDecimal.ZERO

    /** El efectivo y el cambio se muestran SOLO si hay un monto mayor que cero. */
    val mostrarEfectivoTentativo: Boolean get() =
        efectivoTentativo?.let { it.signum() > 0 } ?: false
}
