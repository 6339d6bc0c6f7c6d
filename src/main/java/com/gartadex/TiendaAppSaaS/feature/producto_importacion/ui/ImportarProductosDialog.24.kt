package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectableCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// A titled question followed by a row of options.
@Composable
private fun Pregunta(titulo: String, opciones: @Composable RowScope.() -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start,
    ) {
        AppText(
            text = titulo,
            style = AppTheme.typography.titleSmall,
            color = AppTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
        // Options run inside this RowScope, which is what lets Opcion use weight. With every
        // option at weight 1f the width splits evenly after spacing, so three options each get a
        // third.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top,
        ) { opciones() }
    }
}

// A selectable option card that takes an equal share of the row; dimmed when disabled.
@Composable
private fun RowScope.Opcion(
    titulo: String,
    descripcion: String,
    elegida: Boolean,
    habilitada: Boolean = true,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // The half alpha only dims the card. Disabling is passed to the card separately through
    // enabled. fillMaxHeight stretches each card to the row's height constraint so side-by-side
    // options can line up.
    AppSelectableCard(
        selected = elegida,
        onClick = onClick,
        modifier = Modifier
            .weight(1f)
            .fillMaxHeight()
            .alpha(if (habilitada) 1f else 0.5f),
        enabled = habilitada,
    ) {
        OpcionContenido(
            elegida = elegida,
            habilitada = habilitada,
            titulo = titulo,
            cs = cs,
            descripcion = descripcion,
        )
    }
}
