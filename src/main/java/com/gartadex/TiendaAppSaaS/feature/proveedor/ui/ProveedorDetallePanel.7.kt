package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.RegimenFiscalProveedor
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

// ─── Detalle de proveedor ────────────────────────────────────────────────────

@Composable
private fun BotonAbrirDetalle(
    data: ProveedorDetalleResponse?,
    abierto: MutableState<Boolean>,
    cs: ColorScheme,
) {
    // Remembered without keys, so the button gets the same lambda on every recomposition and it
    // sets the state passed on first composition.
    val onClick = remember { { abierto.value = true } }
    // Stays disabled until detail data has loaded.
    AppIconButton(
        onClick = onClick,
        enabled = data != null,
    ) { DetalleMenuContenido(cs) }
}

@Composable
private fun IconoCerrar(cs: ColorScheme) {
    AppIcon(AppIcons.close, "Cerrar detalle", tint = cs.onSurfaceVariant)
}

@Composable
private fun BotonCerrarDetalle(callbacks: ProveedorDetalleCallbacks, cs: ColorScheme) {
    AppIconButton(
        onClick = callbacks.onCerrar,
    ) { IconoCerrar(cs) }
}

@Composable
private fun FlowRowScope.EncabezadoPills(data: ProveedorDetalleResponse) {
    // The estado pill always shows; the credit and invoice pills only when their flags are true.
    ProveedorEstadoPill(data.estado)
    if (data.permiteCredito) ProveedorCreditoPill()
    if (data.emiteFactura) ProveedorEmiteFacturaPill()
}

@Composable
private fun ColumnScope.FichaNombres(data: ProveedorDetalleResponse) {
    InfoFila(AppIcons.business, "Nombre", data.nombre)
    // Blank strings count as absent, so the row is skipped.
    data.razonSocial?.takeIf { it.isNotBlank() }?.let {
        InfoFila(AppIcons.business, "Razón social", it)
    }
    data.nombreComercial?.takeIf { it.isNotBlank() }?.let {
        InfoFila(AppIcons.storefront, "Nombre comercial", it)
    }
    // A null or blank NIT is shown as "C/F" rather than hiding the row.
    InfoFila(AppIcons.badge, "NIT", data.nit?.takeIf { it.isNotBlank() } ?: "C/F")
}

@Composable
private fun ColumnScope.FichaFactura(
    data: ProveedorDetalleResponse,
    permisos: PermisosDetalleProveedor,
) {
    InfoFila(
        AppIcons.receipt,
        "Factura",
        if (data.emiteFactura) "Factura a nuestro NIT" else "No factura a nuestro NIT",
    )
    // Régimen and retention rows appear only when FEL is in use and this provider invoices to our
    // NIT.
    if (permisos.usaFel && data.emiteFactura) {
        val regimen = RegimenFiscalProveedor.from(data.regimenFiscal)
        InfoFila(AppIcons.accountBalance, "Régimen fiscal", regimenFiscalDetalle(regimen))
        // The IVA retention question is shown only for the GENERAL régimen.
        if (regimen == RegimenFiscalProveedor.GENERAL) {
            InfoFila(
                AppIcons.percent,
                "Agente de retención de IVA",
                if (data.esAgenteRetencionIva) "Sí" else "No",
            )
        }
    }
}

@Composable
private fun ColumnScope.FichaContacto(data: ProveedorDetalleResponse) {
    // The phone row always shows, with "N/D" when missing; the other contact rows are hidden when
    // null or blank.
    InfoFila(AppIcons.phone, "Teléfono", data.telefono?.takeIf { it.isNotBlank() } ?: "N/D")
    data.telefonoSecundario?.takeIf { it.isNotBlank() }?.let {
        InfoFila(AppIcons.phone, "Teléfono secundario", it)
    }
    data.correo?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.email, "Correo", it) }
    data.direccion?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.locationOn, "Dirección", it) }
}
