/*
 * Builds the sale detail screen from the view model's state. It collects uiState, shows one panel
 * chosen by panelMode, and falls back to the plain detail view with the action buttons that
 * permissions and sale state allow. After that it adds every dialog whose state object is
 * non-null. User actions go to the view model as method references. The only local state is the
 * payment whose data is being completed. The file also holds the two sharing dialogs, builders for
 * messaging URLs, filters that match collection sources to payment types, and small input and
 * source cards that the payment and refund panels use.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.DocumentoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoDetalleItemResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextActionButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/**
 * Detalle de la venta abierta en [vm] con sus acciones: devolución, historial de pagos (abono,
 * saldar, completar datos de un pago), seguimiento, compartir, imprimir, certificar en SAT, cambiar
 * de cliente, marcar incobrable, descartar un borrador y anular, cada una según
 * [PermisosAccionesVenta] y el estado de la venta. Cada acción abre el panel o diálogo de su modo en
 * el ViewModel.
 */
@Composable
internal fun VentaDetalleConAcciones(vm: VentaDetalleViewModel, onCerrar: () -> Unit, onRefrescar: (() -> Unit)?, modifier: Modifier = Modifier) {
    // Every emission of uiState recomposes this function. d stays null until the detail loads, and
    // each panel branch needs it.
    val state by vm.uiState.collectAsState()
    val d = state.detalle
    // El pago cuya información se completa; estado local del diálogo.
    var pagoInfo by remember { mutableStateOf<VentaPagoDetalleItemResponse?>(null) }
    val devolucion = state.devolucion
    val abono = state.abono
    val fel = state.fel
    // The permissions are read again from the view model's flags on every recomposition.
    val permisos = PermisosAccionesVenta(
        puedeAnular = vm.puedeAnular, puedeDevolver = vm.puedeDevolver, puedeReasignarCliente = vm.puedeReasignarCliente,
        puedeMarcarIncobrable = vm.puedeMarcarIncobrable, puedeCertificar = vm.puedeCertificar, puedeCambiaria = vm.puedeCambiaria,
        puedeCompartirDocumento = vm.puedeCompartir,
    )
    // Arguments are positional, so reordering these references would bind them to different
    // callbacks. The last one only sets pagoInfo here and does not call the view model.
    val acciones = AccionesVentaCallbacks(
        vm::compartir, vm::abrirDialogAnular, vm::abrirDialogDescartar, vm::abrirDialogIncobrable, vm::abrirDialogCambiarCliente,
        vm::abrirDevolucion, vm::abrirGestionCredito, vm::abrirSeguimiento, vm::compartirSeguimiento, vm::abrirCertificarFel, { pagoInfo = it },
    )
    // The first matching branch wins. If a panel mode lacks the data it needs (devolucion, abono
    // or fel is null), the screen falls back to the plain detail view instead of showing an empty
    // panel.
    when {
        d != null && state.panelMode == VentaPanelMode.DEVOLUCION && devolucion != null -> AppElevatedCard(modifier) {
            DevolucionParcialPanel(
                devolucion,
                DevolucionCallbacks(
                    vm::setDevolucionMotivo, vm::setDevolucionNota, vm::setDevolucionCantidad, vm::toggleDevolucionReingresa,
                    vm::setDevolucionMotivoConsumo, vm::seleccionarFuenteDevolucionParcial, vm::confirmarDevolucion, vm::cancelarDevolucion,
                ),
            )
        }
        // The print action is passed as null when the user cannot print, so the panel has no print
        // callback.
        d != null && state.panelMode == VentaPanelMode.GESTION_CREDITO -> AppElevatedCard(modifier) {
            GestionCreditoPanel(
                d, state.hoy, vm::cerrarGestionCredito, vm::abrirRegistrarAbono, vm::abrirSaldarTotal, acciones.infoPago,
                impresion = state.impresion, onImprimir = if (vm.puedeImprimir) vm::imprimirEstadoCuenta else null,
                onCerrarImpresion = vm::resetearImpresion,
            )
        }
        // Both the partial payment and the settle-invoice modes open the same AbonoPanel with the
        // same callbacks.
        d != null && abono != null &&
            (state.panelMode == VentaPanelMode.REGISTRAR_ABONO || state.panelMode == VentaPanelMode.SALDAR_FACTURA) -> AppElevatedCard(modifier) {
            AbonoPanel(
                d, abono, state.fuentesCobro, state.isCargandoFuentesCobro,
                AbonoCallbacks(
                    vm::updateAbonoTipoPago, vm::updateAbonoMontoCents, vm::updateAbonoMontoRecibidoCents, vm::updateAbonoReferencia,
                    vm::abrirSelectorFuente, vm::cerrarSelectorFuente, vm::seleccionarFuenteAbono, vm::confirmarAbono,
                    vm::cerrarRegistrarAbono, vm::cancelarAbonoTrasError, vm::updateImprimirComprobante,
                    vm::reintentarComprobante, vm::cerrarTrasComprobante,
                ),
                puedeImprimir = vm.puedeImprimir,
            )
        }
        // errorLogistica takes priority, and errorTracking is shown only when it is null. This
        // panel and the FEL panel take the modifier directly and are not wrapped in an elevated
        // card.
        d != null && state.panelMode == VentaPanelMode.SEGUIMIENTO -> SeguimientoVentaPanel(
            d, state.isLoading, state.isSubmittingLogistica, state.errorLogistica ?: state.errorTracking, state.compartiendoTracking, true,
            SeguimientoCallbacks(vm::avanzarEstadoLogistico, vm::marcarNoEntregado, acciones.compartirSeguimiento, vm::volverADetalle),
            modifier,
        )
        d != null && state.panelMode == VentaPanelMode.CERTIFICAR_FEL && fel != null -> CertificarFelPanel(
            d, fel, state.hoy,
            CertificarFelCallbacks(
                vm::setFelReceptorModo, vm::setFelReceptorNit, vm::setFelReceptorNombre, vm::setFelReceptorCorreo,
                vm::consultarFelNit, vm::certificarFel, vm::cerrarCertificarFel,
            ),
            modifier,
        )
        else -> VentaDetalleCuerpo(state, onCerrar, onRefrescar, modifier, aviso = { ImpresionInlineBanner(state.impresion, vm::resetearImpresion) }) {
            // No action buttons are drawn until the detail has loaded.
            if (d != null) {
                // Cada acción según el permiso y el estado de la venta.
                val estado = EstadoVenta.from(d.estadoVenta)
                // A confirmed sale is required for returning, certifying, marking as uncollectable
                // and voiding.
                val confirmada = estado == EstadoVenta.CONFIRMADA
                if (permisos.puedeDevolver && confirmada) AppTextActionButton("Devolver", acciones.devolucion)
                if (d.pago != null) AppTextActionButton("Pagos", acciones.historialPagos)
                // Tracking is offered only when the logistics state maps to a known value other
                // than NO_APLICA. A null result from from() hides it.
                if (EstadoLogistico.from(d.estadoLogistico).let { it != null && it != EstadoLogistico.NO_APLICA }) {
                    AppTextActionButton("Seguimiento", acciones.seguimiento)
                }
                // While the document is being prepared, only the label changes. The button stays
                // clickable.
                if (permisos.puedeCompartirDocumento) AppTextActionButton(if (state.generandoCompartir) "Preparando…" else "Compartir", acciones.compartirDocumento)
                // Printing is hidden for drafts and disabled while a print job is running.
                if (vm.puedeImprimir && estado != EstadoVenta.BORRADOR) {
                    AppTextActionButton("Imprimir", vm::imprimir, enabled = state.impresion !is EstadoImpresion.Imprimiendo)
                }
                // Certification is offered only if at least one line is not yet invoiced.
                if (permisos.puedeCertificar && confirmada && d.lineas.any { !it.facturado }) AppTextActionButton("Certificar en SAT", acciones.certificarFel)
                // Changing the client is allowed in every state except ANULADA, drafts included.
                if (permisos.puedeReasignarCliente && estado != EstadoVenta.ANULADA) AppTextActionButton("Cambiar cliente", acciones.cambiarCliente)
                // Requires a pending balance above zero and a payment state that is not already
                // "INCOBRABLE". The == true check turns a missing pago into false.
                if (permisos.puedeMarcarIncobrable && confirmada && d.pago?.let { it.saldoPendiente.signum() > 0 && it.estadoPago != "INCOBRABLE" } == true) {
                    AppTextActionButton("Marcar incobrable", acciones.incobrable)
                }
                // Discarding depends only on the sale being a draft, with no permission check.
                if (estado == EstadoVenta.BORRADOR) AppTextActionButton("Descartar", acciones.descartar)
                if (permisos.puedeAnular && confirmada) AppTextActionButton("Anular", acciones.anular)
            }
            // A share error is shown as a button, and clicking it clears the error. It appears
            // even when the detail is not loaded.
            state.errorCompartir?.let { AppTextActionButton("$it (cerrar)", vm::cerrarErrorCompartir) }
        }
    }
    // The dialogs below are composed after the panel choice, so they open no matter which panel is
    // showing.
    state.compartir?.let { doc ->
        CompartirDocumentoDialog(
            doc, state.avisoCompartir,
            CompartirDocumentoCallbacks(
                vm::recordarFormatoCompartir, vm::copiarArchivoCompartir, vm::abrirArchivoCompartir, vm::mostrarArchivoCompartir,
                vm::guardarArchivoCompartir, vm::avisarArchivoCopiado, vm::cerrarAvisoCompartir, vm::cerrarCompartir,
            ),
        )
    }
    // Tracking sharing needs only its own params and does not read d.
    state.compartirSeguimiento?.let { CompartirSeguimientoDialog(it, vm::cerrarDialogSeguimiento) }
    // Venta con certificación parcial: se elige qué documento compartir (o imprimir).
    if (state.eligiendoDocumento) ContenidoDocumentoDialog(
        state.accionDocumento, rotuloDteParaPantalla(d?.fel?.tipoDte), state.tituloTicket ?: "Nota de venta",
        vm::elegirDocumento, vm::imprimirFacturaYVenta, vm::cerrarEleccionDocumento,
    )
    // Voiding and changing the client read sale data, so they are drawn only once the detail
    // exists. The other dialogs render from their own state alone.
    if (d != null) {
        state.anular?.let {
            AnularVentaDialog(
                it, d, onMotivoChange = vm::updateMotivoAnulacion, onOrigenDineroChange = vm::seleccionarFuenteDevolucion,
                onCancelar = vm::cerrarDialogAnular, onConfirmar = vm::confirmarAnulacion,
            )
        }
        state.cambiarCliente?.let {
            // With no customer name, the current client is shown as "Consumidor Final". Removing
            // the chosen client is handled by sending an empty search query.
            CambiarClienteVentaDialog(
                it, d.nombreCliente ?: "Consumidor Final", vm::updateBusquedaClienteReasignar, vm::seleccionarClienteReasignar,
                { vm.updateBusquedaClienteReasignar("") }, vm::updateMotivoReasignarCliente, vm::confirmarReasignarCliente, vm::cerrarDialogCambiarCliente,
            )
        }
    }
    state.incobrable?.let { IncobrableVentaDialog(it, vm::confirmarIncobrable, vm::cerrarDialogIncobrable) }
    state.descartar?.let { DescartarBorradorVentaDialog(it, vm::updateMotivoDescarte, vm::confirmarDescarte, vm::cerrarDialogDescartar) }
    // A payment type that does not map to a known value falls back to TRANSFERENCIA. Saving calls
    // actualizarDatosAbono with the payment id and closes the dialog right away, without waiting
    // for the result.
    pagoInfo?.let { p ->
        CompletarPagoInfoDialog(
            TipoPagoVenta.from(p.tipoPago) ?: TipoPagoVenta.TRANSFERENCIA, p.terminacionTarjeta, p.referencia, state.isSubmittingPagoInfo,
            { t, r -> vm.actualizarDatosAbono(p.id, t, r); pagoInfo = null }, { pagoInfo = null },
        )
    }
}

// ── Compartir comprobante: el diálogo sobre CompartirDocumentoDialogBody ─────────────

/** Diálogo para compartir [documento]: formato, destino (WhatsApp, Telegram, correo) y acciones sobre el archivo. */
@Composable
fun CompartirDocumentoDialog(documento: DocumentoCompartible, aviso: Pair<Boolean, String>? = null, callbacks: CompartirDocumentoCallbacks) {
    // A keyless remember keeps the user's format choice even if the document changes while the
    // dialog is open.
    val formatoSel = remember { mutableStateOf<FormatoCompartir?>(documento.formatoInicial) }
    val destino = remember { mutableStateOf<DestinoMensajeria?>(null) }
    // The number starts with the last 8 digits of the customer's phone. For example, "(555)
    // 123-45678" has 11 digits and becomes "12345678". A missing phone gives "".
    val numero = remember { mutableStateOf(documento.clienteTelefono?.filter(Char::isDigit)?.takeLast(8) ?: "") }
    val errorEnvio = remember { mutableStateOf<String?>(null) }
    val correoVisible = remember { mutableStateOf(false) }
    val correo = remember { mutableStateOf("") }
    val numeroFoco = remember { FocusRequester() }
    val correoFoco = remember { FocusRequester() }
    // The available formats keep the enum's order and include only formats that have a file.
    val formatos = FormatoCompartir.entries.filter { it in documento.archivos }
    // If no format is selected, or the selected one has no file, the first file is used. The map
    // must not be empty, because first() throws on an empty collection.
    val seleccion = documento.archivos[formatoSel.value] ?: documento.archivos.values.first()
    AppDialog(onDismissRequest = callbacks.onDismiss, maxWidth = Dimens.dialogWidth) {
        CompartirDocumentoDialogBody(
            aviso, formatos, AppTheme.colorScheme, AppTheme.typography, documento, callbacks, formatoSel, seleccion,
            destino, numeroFoco, LocalUriHandler.current, numero, errorEnvio, correoVisible, correoFoco, correo,
        )
    }
}

/**
 * These helpers read or write the given state holder. The number is stored as passed, without the
 * digit filter applied to the initial value.
 */
internal fun CompartirDocumentoDialog_lambda_9(numero: MutableState<String>, v: String) { numero.value = v }
internal fun CompartirDocumentoDialog_lambda_14(correo: MutableState<String>): String = correo.value
internal fun CompartirDocumentoDialog_lambda_15(correo: MutableState<String>, v: String) { correo.value = v }
internal fun CompartirDocumentoDialog_lambda_18(errorEnvio: MutableState<String?>, v: String?) { errorEnvio.value = v }

/**
 * Draws the "Abrir" icon in the variant text color taken from the passed color scheme.
 */
@Composable
internal fun CompartirDocumentoDialog_lambda_26_0_3_0_1(cs: ColorScheme) = AppIcon(AppIcons.description, "Abrir", tint = cs.onSurfaceVariant)

// ── Seguimiento: compartir el link por WhatsApp o correo ──────────────────────────

/** Diálogo para compartir el link de seguimiento de [params]: copiarlo, WhatsApp o correo. */
@Composable
fun CompartirSeguimientoDialog(params: CompartirSeguimientoParams, onDismiss: () -> Unit) {
    // The number is seeded the same way as in the document dialog, and the email field starts
    // empty.
    val copiado = remember { mutableStateOf(false) }
    val numero = remember { mutableStateOf(params.clienteTelefono?.filter { it.isDigit() }?.takeLast(8) ?: "") }
    val correo = remember { mutableStateOf("") }
    AppDialog(onDismissRequest = onDismiss, maxWidth = Dimens.dialogWidth) {
        // The message is remembered with params as the key, so it is rebuilt only when the params
        // change.
        compartirSeguimientoContent(
            AppTheme.colorScheme, AppTheme.typography, onDismiss, params, copiado, LocalClipboardManager.current,
            LocalUriHandler.current, remember(params) { mensajeSeguimiento(params) }, numero, correo,
        )
    }
}

/**
 * A fixed "502" is prefixed to the number, and only the message is URL-encoded. The number is
 * expected to be digits only.
 */
internal fun whatsappUrl(numero: String, mensaje: String) = "https://wa.me/502$numero?text=${encodeUrl(mensaje)}"
/**
 * The address is inserted as given, while the subject and body are encoded.
 */
internal fun emailUrl(correo: String, asunto: String, mensaje: String) = "mailto:$correo?subject=${encodeUrl(asunto)}&body=${encodeUrl(mensaje)}"

// ── Cobro: piezas que CobroVentaPanels.kt llama ───────────────────────────────────

/** Tipos de pago que alguna fuente acepta; una fuente sin lista acepta todos. */
internal fun tiposConFuente(fuentes: List<FuenteCobroItemResponse>): Set<TipoPagoVenta> =
    TipoPagoVenta.entries.filter { t -> paraTipo(fuentes, t).isNotEmpty() }.toSet()

/**
 * A source with an empty tiposPago list accepts every type. Otherwise it must list the type's enum
 * name. tiposConFuente keeps the types for which this list is non-empty, so a single source
 * without a list makes every type available.
 */
internal fun paraTipo(fuentes: List<FuenteCobroItemResponse>, tipo: TipoPagoVenta): List<FuenteCobroItemResponse> =
    fuentes.filter { it.tiposPago.isEmpty() || tipo.name in it.tiposPago }

/**
 * Joins the non-null values of tipoFuente and cajeroNombre with " · ". When both are null the
 * result is "".
 */
internal fun formatFuenteCobroMeta(f: FuenteCobroItemResponse): String = listOfNotNull(f.tipoFuente, f.cajeroNombre).joinToString(" · ")

/**
 * The icon button is disabled while a print job is running, so a second print cannot start.
 */
@Composable
internal fun imprimirEstadoCuentaTooltip(onImprimir: () -> Unit, impresion: EstadoImpresion, cs: ColorScheme) =
    AppIconButton(onClick = onImprimir, enabled = impresion !is EstadoImpresion.Imprimiendo) {
        AppIcon(AppIcons.Print, "Imprimir estado de cuenta", tint = cs.onSurfaceVariant)
    }

internal fun terminacionValue(terminacion: MutableState<String>): String = terminacion.value
/**
 * Only digits are kept, at most 4: "12a345" becomes "1234". The reference setter below stores the
 * text unchanged.
 */
internal fun onTerminacionChanged(terminacion: MutableState<String>, v: String) { terminacion.value = v.filter(Char::isDigit).take(4) }
internal fun referenciaValue(referencia: MutableState<String>): String = referencia.value
internal fun onReferenciaChanged(referencia: MutableState<String>, v: String) { referencia.value = v }

/**
 * This card filters input the same way: digits only, cut to 4.
 */
@Composable
internal fun TerminacionTarjetaCard(terminacion: String, onChange: (String) -> Unit) =
    AppTextField(terminacion, { onChange(it.filter(Char::isDigit).take(4)) }, Modifier.fillMaxWidth(), placeholder = "Últimos 4 dígitos")

@Composable
internal fun ReferenciaPagoCard(referencia: String, onChange: (String) -> Unit) =
    AppTextField(referencia, onChange, Modifier.fillMaxWidth(), placeholder = "Referencia")

@Composable
internal fun CobroRegistrarPagoOutlineButton(texto: String, onClick: () -> Unit, enabled: Boolean) =
    AppOutlinedButton(onClick, Modifier.fillMaxWidth(), enabled) { AppText(texto) }

/**
 * The sample sale sets only id 1 and leaves every other field at its default.
 */
internal fun ventaDetalleEjemplo(): VentaDetalleResponse = VentaDetalleResponse(id = 1L)

// ── Devolución: la tarjeta de una fuente del reembolso ────────────────────────────

internal val FuenteDevolucionOption.detalle: String get() = listOfNotNull(nombreCaja, nombreCajero).joinToString(" · ")

/** Tarjeta elegible de una fuente: [header] y [saldo] en una fila, [content] debajo. */
@Composable
internal fun FuenteDevolucionCard(
    seleccionada: Boolean, enabled: Boolean, onClick: () -> Unit,
    header: @Composable () -> Unit, saldo: (@Composable () -> Unit)?, content: @Composable ColumnScope.() -> Unit,
) {
    // The modifier order matters. clip comes before background, so the rounded shape applies to
    // the fill and the click ripple. clickable comes before padding, so the whole card, padding
    // included, responds to taps.
    val cs = AppTheme.colorScheme
    Column(
        Modifier.fillMaxWidth().clip(AppTheme.shapes.large)
            .background(if (seleccionada) cs.primaryContainer else cs.surfaceVariant)
            .clickable(enabled = enabled, onClick = onClick).padding(Dimens.spaceLarge),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The header takes the remaining width, which pushes the optional balance to the end
            // of the row.
            Box(Modifier.weight(1f)) { header() }
            saldo?.invoke()
        }
        // The extra content, such as the closed-register note, goes under the header row.
        content()
    }
}
