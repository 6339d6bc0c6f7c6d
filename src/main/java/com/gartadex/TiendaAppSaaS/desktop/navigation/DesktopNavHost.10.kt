package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewmodel.CreationExtras
import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.FacturacionViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos.TrackingViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos.VentasLocalesViewModel
import com.gartadex.TiendaAppSaaS.feature.bodega.ui.BodegasViewModel
import com.gartadex.TiendaAppSaaS.feature.combo.ui.CombosViewModel
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui.ConsolidadoDiaViewModel
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui.ConteosViewModel
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui.FuentesViewModel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastosViewModel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo.ConsumoInternoViewModel
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.InventarioViewModel
import com.gartadex.TiendaAppSaaS.feature.prestamos.ui.PrestamosViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui.UnidadMedidaViewModel
import com.gartadex.TiendaAppSaaS.feature.proveedor.ui.ProveedorViewModel
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui.ReporteClientesViewModel
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui.ReporteFiscalViewModel
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui.ReporteProductosViewModel
import com.gartadex.TiendaAppSaaS.feature.transferencia.ui.TransferenciasViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import org.koin.core.context.GlobalContext

/**
 * Every factory here ignores extras and resolves the view model from the global Koin context.
 * GlobalContext.get() throws if Koin has not been started, so these must only run after startup.
 */
private fun createFacturacionViewModel(extras: CreationExtras): FacturacionViewModel {
    return GlobalContext.get().get<FacturacionViewModel>()
}

private fun createPagoViewModel(extras: CreationExtras): PagoViewModel =
    GlobalContext.get().get<PagoViewModel>()

private fun createTrackingViewModel(extras: CreationExtras): TrackingViewModel =
    GlobalContext.get().get<TrackingViewModel>()

private fun createVentasLocalesViewModel(extras: CreationExtras): VentasLocalesViewModel =
    GlobalContext.get().get<VentasLocalesViewModel>()

private fun createVentaDetalleViewModel(extras: CreationExtras): VentaDetalleViewModel =
    GlobalContext.get().get<VentaDetalleViewModel>()

private fun createCombosViewModel(extras: CreationExtras): CombosViewModel =
    GlobalContext.get().get<CombosViewModel>()

private fun createUnidadMedidaViewModel(extras: CreationExtras): UnidadMedidaViewModel =
    GlobalContext.get().get<UnidadMedidaViewModel>()

private fun createProveedorViewModel(extras: CreationExtras): ProveedorViewModel =
    GlobalContext.get().get<ProveedorViewModel>()

private fun createReporteClientesViewModel(extras: CreationExtras): ReporteClientesViewModel =
    GlobalContext.get().get<ReporteClientesViewModel>()

/**
 * Shaped so it can be partially applied with irA and the shared state, leaving only the id for the
 * caller to pass.
 */
private fun onClienteSelected(
    irA: (Screen) -> Unit,
    clienteSolicitado: MutableState<Long?>,
    id: Long,
) {
    // The id must be stored before navigating, so the Clientes screen can read the requested
    // client as soon as it opens.
    clienteSolicitado.value = id
    irA(Screen.Clientes)
}

private fun createReporteProductosViewModel(extras: CreationExtras): ReporteProductosViewModel =
    GlobalContext.get().get<ReporteProductosViewModel>()

private fun createConsolidadoDiaViewModel(extras: CreationExtras): ConsolidadoDiaViewModel =
    GlobalContext.get().get<ConsolidadoDiaViewModel>()

private fun createReporteFiscalViewModel(extras: CreationExtras): ReporteFiscalViewModel =
    GlobalContext.get().get<ReporteFiscalViewModel>()

/**
 * Resolves the same type, through the same call, as createVentaDetalleViewModel.
 */
private fun createVentaDetalleViewModelAlt(extras: CreationExtras): VentaDetalleViewModel =
    GlobalContext.get().get<VentaDetalleViewModel>()

private fun createFuentesViewModel(extras: CreationExtras): FuentesViewModel =
    GlobalContext.get().get<FuentesViewModel>()

/**
 * Unlike selectTransferencia, the selection uses the given id directly and the link is not read.
 */
private fun selectFuente(
    fuentes: FuentesViewModel,
    id: Long,
    link: PendingDeepLink,
) = fuentes.seleccionar(id)

private fun createBodegasViewModel(extras: CreationExtras): BodegasViewModel =
    GlobalContext.get().get<BodegasViewModel>()

private fun createInventarioViewModel(extras: CreationExtras): InventarioViewModel =
    GlobalContext.get().get<InventarioViewModel>()

private fun createTransferenciasViewModel(extras: CreationExtras): TransferenciasViewModel =
    GlobalContext.get().get<TransferenciasViewModel>()

/**
 * The id argument is not used. When metaLong yields null for "transferenciaId", nothing is
 * selected and the current selection stays as it was.
 */
private fun selectTransferencia(
    transferencias: TransferenciasViewModel,
    id: Long,
    link: PendingDeepLink,
) {
    // The transfer to select comes from the link metadata, not from the given id.
    DeepLinkResolver.metaLong(link.metadata, "transferenciaId")?.let(transferencias::seleccionar)
}

private fun createConteosViewModel(extras: CreationExtras): ConteosViewModel =
    GlobalContext.get().get<ConteosViewModel>()

/**
 * Selects by the given id; the link is not read.
 */
private fun selectConteo(
    conteos: ConteosViewModel,
    id: Long,
    link: PendingDeepLink,
) = conteos.seleccionar(id)

private fun createGastosViewModel(extras: CreationExtras): GastosViewModel =
    GlobalContext.get().get<GastosViewModel>()

private fun createConsumoInternoViewModel(extras: CreationExtras): ConsumoInternoViewModel =
    GlobalContext.get().get<ConsumoInternoViewModel>()

/**
 * Selects by the given id; the link is not read.
 */
private fun selectGasto(
    gastos: GastosViewModel,
    id: Long,
    link: PendingDeepLink,
) = gastos.seleccionar(id)

private fun createPrestamosViewModel(extras: CreationExtras): PrestamosViewModel =
    GlobalContext.get().get<PrestamosViewModel>()
