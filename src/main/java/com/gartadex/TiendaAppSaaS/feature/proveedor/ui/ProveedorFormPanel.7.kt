package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.RegimenFiscalProveedor
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Contenido de la sección fiscal del proveedor: factura a nuestro NIT y, si aplica FEL,
// el régimen fiscal y la retención de IVA.
@Composable
private fun ColumnScope.SeccionFiscal(
    form: ProveedorFormState,
    bloqueado: Boolean,
    update: ((ProveedorFormState) -> ProveedorFormState) -> Unit,
    usaFel: Boolean,
    ty: Typography,
    cs: ColorScheme
) {
    Interruptor(
        "Factura a nuestro NIT",
        "Activa si en cada compra te entrega factura a nombre de tu NIT",
        form.emiteFactura, !bloqueado
    ) { v -> update { it.copy(emiteFactura = v) } }

    // When this is false, regimenFiscal and esAgenteRetencionIva are not shown but keep their
    // values in the form.
    if (usaFel && form.muestraRegimenFiscal) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText(
                "Régimen fiscal",
                color = cs.onSurfaceVariant,
                fontWeight = FontWeight.Medium,
                style = ty.bodySmall
            )
            AppText(
                "Determina si sus facturas dan derecho a crédito fiscal",
                color = cs.onSurfaceVariant,
                style = ty.bodySmall
            )
        }
        // One option per enum entry, so a new regime appears here automatically. The selected one
        // is the entry equal to form.regimenFiscal.
        RegimenFiscalProveedor.entries.forEach { r ->
            OpcionRegimen(r, form.regimenFiscal == r, !bloqueado) {
                update { it.copy(regimenFiscal = r) }
            }
        }
        // La retención de IVA solo se ofrece en régimen general
        if (form.regimenFiscal == RegimenFiscalProveedor.GENERAL) {
            // Picking another regime hides this switch but leaves esAgenteRetencionIva as it was,
            // because the regime update copies only regimenFiscal.
            Interruptor(
                "Es agente de retención de IVA",
                "No afecta el crédito fiscal. Se usa para el registro de retenciones",
                form.esAgenteRetencionIva, !bloqueado
            ) { v -> update { it.copy(esAgenteRetencionIva = v) } }
        }
    }
}

// Solo dígitos y como máximo 8; si no cumple, se ignora el cambio
private fun alCambiarTelefono(update: ((ProveedorFormState) -> ProveedorFormState) -> Unit, v: String) {
    // Non-digits are removed before the length check. For example, "5555-1234" becomes "55551234"
    // (8 digits) and is accepted, while "123456789" has 9 digits, so the field keeps its previous
    // value.
    v.filter { it.isDigit() }
        .takeIf { it.length <= 8 }
        ?.let { d -> update { it.copy(telefono = d) } }
}

// Solo dígitos y como máximo 8; si no cumple, se ignora el cambio
private fun alCambiarTelefonoAlterno(update: ((ProveedorFormState) -> ProveedorFormState) -> Unit, v: String) {
    // Same rule as the main phone: formatting characters are dropped first, and more than 8 digits
    // leaves the field unchanged.
    v.filter { it.isDigit() }
        .takeIf { it.length <= 8 }
        ?.let { d -> update { it.copy(telefonoAlterno = d) } }
}

// Al editar el correo se limpia su error
private fun alCambiarCorreo(update: ((ProveedorFormState) -> ProveedorFormState) -> Unit, v: String) {
    update { it.copy(correo = v, errorCorreo = null) }
}

/**
 * Unlike the phones, the address is stored exactly as typed.
 */
private fun alCambiarDireccion(update: ((ProveedorFormState) -> ProveedorFormState) -> Unit, v: String) {
    update { it.copy(direccion = v) }
}
