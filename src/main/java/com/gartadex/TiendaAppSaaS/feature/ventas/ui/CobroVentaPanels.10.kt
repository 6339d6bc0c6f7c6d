package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Botón "Editar info de pago" de AbonoCard.
@Composable
private fun EditarInfoPagoButton(onEditarInfo: () -> Unit, cs: ColorScheme) {
    AppIconButton(onEditarInfo) {
        // This is an icon-only button, so the description provides its accessible label.
        AppIcon(AppIcons.edit, "Editar info de pago", Modifier.size(16.dp), cs.onSurfaceVariant)
    }
}

// Texto de cada opción de tipo de pago en AbonoPanel.
@Composable
private fun TipoPagoOpcionText(tipo: TipoPagoVenta) {
    AppText(tipo.label())
}

// Contenido del botón de envío de AbonoPanel: indicador de progreso mientras se registra.
@Composable
private fun RowScope.AbonoSubmitContent(form: AbonoFormUi, cs: ColorScheme) {
    // Submitting takes precedence over esSaldar, so the label is hidden while a request is in
    // progress.
    if (form.isSubmitting) {
        AppCircularProgressIndicator(Modifier.size(18.dp), cs.onPrimary, Dimens.progressStroke)
    } else {
        AppText(if (form.esSaldar) "Saldar factura" else "Registrar abono")
    }
}

// Actualiza el texto de búsqueda de FuenteSelectorAbonoDialog.
private fun onQueryChange(query: MutableState<String>, texto: String) {
    query.value = texto
}

// Ícono de búsqueda del campo de filtro de FuenteSelectorAbonoDialog.
@Composable
private fun BuscarFuenteIcon(cs: ColorScheme) {
    // The description is null because the field already conveys search.
    AppIcon(AppIcons.search, null, Modifier, cs.onSurfaceVariant)
}

// Lista de fuentes filtradas de FuenteSelectorAbonoDialog, con clave estable por fuente.
private fun LazyListScope.fuentesFiltradasItems(
    filtradas: List<FuenteCobroItemResponse>,
    seleccionada: FuenteCobroItemResponse?,
    onSelect: (FuenteCobroItemResponse) -> Unit
) {
    // Each stableKey must be unique within filtradas, because Compose rejects duplicate keys. The
    // selected source is matched by stableKey rather than by object identity, so it stays bold
    // after the list is reloaded or filtered. When seleccionada is null, no item is bold.
    items(filtradas, key = { it.stableKey }) { fuente ->
        AppText(
            fuente.nombre,
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onSelect(fuente) }
                .padding(vertical = 12.dp),
            fontWeight = if (fuente.stableKey == seleccionada?.stableKey) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}
