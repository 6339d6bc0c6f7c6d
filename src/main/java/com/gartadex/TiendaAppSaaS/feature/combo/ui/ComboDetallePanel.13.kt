package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.NivelComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun comboImagenIcono(cs: ColorScheme) {
    // A null description makes screen readers skip this decorative placeholder.
    AppIcon(
        imageVector      = AppIcons.widgets,
        contentDescription = null,
        modifier         = Modifier.size(56.dp),
        tint             = cs.onSurfaceVariant
    )
}

/** Filas opcionales de la sección; solo se muestran los datos presentes. */
@Composable
private fun ColumnScope.comboDetalleSeccion(
    unidad: String?,
    barras: String?,
    descripcion: String?,
    combo: ComboDetalleResponse
) {
    // Only null hides a row; an empty or blank string still renders a row with an empty value.
    unidad?.let { u ->
        val abreviatura = combo.unidadMedidaAbreviatura
        // The abbreviation is appended only when it is non-blank, e.g. "Kilogramo" with "kg" gives
        // "Kilogramo (kg)"; a null or blank abbreviation shows the unit alone.
        val texto = if (abreviatura.isNullOrBlank()) u else "$u ($abreviatura)"
        InfoFila(
            icono   = AppIcons.straighten,
            etiqueta = "Unidad de medida",
            valor   = texto
        )
    }
    barras?.let { b ->
        InfoFila(
            icono   = AppIcons.tag,
            etiqueta = "Código de barras",
            valor   = b
        )
    }
    descripcion?.let { d ->
        InfoFila(
            icono   = AppIcons.description,
            etiqueta = "Descripción",
            valor   = d
        )
    }
}


/** Fila horizontal con las propiedades clave de un nivel. */
@Composable
private fun FlowRowScope.nivelDetalleChips(nivel: NivelComboResponse) {
    InfoChip(AppIcons.inventory2, "Cantidad ${formatoCantidad(nivel.topeCantidad)}")
    InfoChip(AppIcons.sell, "Venta mín. ${formatoCantidad(nivel.cantidadMinima)}")
    // pesoPlano true shows "Plano"; false shows "Ponderado".
    InfoChip(AppIcons.scale, if (nivel.pesoPlano) "Plano" else "Ponderado")
}

@Composable
private fun figuraAdvertencia(cs: ColorScheme) {
    // Unlike the decorative icons, this one carries a description so screen readers announce the
    // warning.
    AppIcon(
        imageVector      = AppIcons.warning,
        contentDescription = "Otra unidad",
        modifier         = Modifier.size(14.dp),
        tint             = cs.warningAccent
    )
}

@Composable
private fun historialCerrarButton(callbacks: ComboDetalleCallbacks, cs: ColorScheme) {
    AppIconButton(onClick = callbacks.onCerrarHistorial) {
        AppIcon(
            imageVector      = AppIcons.arrowBack,
            contentDescription = "Volver",
            tint             = cs.onSurfaceVariant
        )
    }
}


@Composable
private fun RowScope.cambioEstadoBoton(enviando: Boolean, cs: ColorScheme, baja: Boolean) {
    // While a request is in flight, a 16 dp spinner replaces the label.
    if (enviando) {
        AppCircularProgressIndicator(
            modifier    = Modifier.size(16.dp),
            color       = cs.onPrimary,
            strokeWidth = Dimens.progressStroke
        )
    } else {
        // True means the action deactivates the combo; false means it reactivates it.
        AppText(if (baja) "Dar de baja" else "Reactivar")
    }
}
