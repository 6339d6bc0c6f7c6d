package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton

// Footer that places the add button in a row aligned to the end.
@Composable
fun CompraItemsFooter(onAgregar: () -> Unit, bloqueado: Boolean, esCruzada: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top
    ) {
        // While bloqueado is true the button is disabled, so onAgregar cannot be invoked from
        // here.
        AppButton(
            onClick = onAgregar,
            enabled = !bloqueado
        ) {
            // Only the label changes with esCruzada; both texts trigger the same onAgregar
            // callback.
            Text(text = if (esCruzada) "Agregar producto del catálogo" else "Agregar Ítem del Catálogo")
        }
    }
}
