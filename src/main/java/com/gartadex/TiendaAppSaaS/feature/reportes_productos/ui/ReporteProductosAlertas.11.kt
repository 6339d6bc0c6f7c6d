package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getDangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechoso
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechosoItem
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun Etiqueta(
    texto: String,
    color: Color,
) {
    AppText(
        texto,
        Modifier.clip(AppTheme.shapes.medium)
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color,
        FontWeight.SemiBold,
        style = AppTheme.typography.labelSmall,
    )
}


@Composable
private fun CostoSospechosoDetalle(
    data: CostoReferenciaSospechoso,
    pdf: BotonPdf,
    puedeCorregir: Boolean = false,
    onCorregir: (CostoReferenciaSospechosoItem) -> Unit = {},
) {
    val cs = AppTheme.colorScheme
    // Expanded-row keys live in one set remembered across recompositions and shared by the whole
    // list; an empty set means every row starts collapsed.
    val abiertos = remember { mutableStateOf(setOf<String>()) }
    Explicacion(
        "Bonificaciones de compra (cruzada o grupal) que dejaron el costo de referencia a " +
            "más de 30 % del costo real. Las ventas que se costearon con ese costo muestran " +
            "una utilidad que no es real.",
    )
    // With no items, the function returns before the summaries and the PDF button, so only the
    // explanation and the empty message are shown.
    if (data.items.isEmpty()) {
        VacioDetalle("Ningún costo sospechoso en el período.")
        return
    }
    // IntrinsicSize.Min gives the row the height of the taller summary, and fillMaxHeight on each
    // card stretches the other to match, so both cards stay level.
    Row(
        Modifier.fillMaxWidth().height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        Resumen(
            Modifier.weight(1f).fillMaxHeight(),
            "Utilidad inflada",
            formatCurrencyWithSymbol(data.utilidadInfladaQ),
            plural(data.valuacionLejanaProductos, "producto", "productos"),
            getDangerRed(cs),
        )
        Resumen(
            Modifier.weight(1f).fillMaxHeight(),
            "Errores anteriores",
            data.arrastrados.toString(),
            "siguen afectando el período",
            getWarningAccent(cs),
        )
    }
    DescargarPdfBoton(pdf)
    ListaDetalle { costoSospechosoDetalleLista(data, puedeCorregir, onCorregir, abiertos, it) }
}

@Composable
private fun CostoSospechosoFila(
    item: CostoReferenciaSospechosoItem,
    abierto: Boolean,
    puedeCorregir: Boolean,
    onCorregir: () -> Unit,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Only rows with a distant valuation can be expanded.
    FilaDesplegable(
        abierto && item.esValuacionLejana,
        "compras",
        if (item.esValuacionLejana) onClick else null,
        { costoSospechosoFilaCabecera(item, ty, cs, this) },
        { costoSospechosoFilaDetalle(item, puedeCorregir, onCorregir, ty, cs, this) },
    )
}
