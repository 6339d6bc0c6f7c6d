package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRadioButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

/** Lista vertical de opciones con radio. */
@Composable
private fun <T> ListaOpciones(
    opciones: List<T>,
    seleccionada: T,
    habilitado: Boolean,
    etiqueta: (T) -> String,
    detalle: ((T) -> String)? = null,
    onSeleccion: (T) -> Unit,
) {
    val cs = AppTheme.colorScheme
    Column {
        opciones.forEach { opcion ->
            val interaccion = remember { MutableInteractionSource() }
            // The whole row is the tap target with the radio-button role. Indication is null, so
            // the visual feedback comes from appHover reading the same interaction source.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier =
                    Modifier.fillMaxWidth()
                        .height(Dimens.controlHeight)
                        .clip(AppTheme.shapes.small)
                        .appHover(habilitado = habilitado, interaccion = interaccion)
                        .clickable(
                            interactionSource = interaccion,
                            indication = null,
                            enabled = habilitado,
                            role = Role.RadioButton,
                            onClick = { onSeleccion(opcion) },
                        )
                        .padding(end = Dimens.spaceMedium),
            ) {
                // onClick is null so the radio adds no second tap target; the row's clickable
                // handles the selection.
                AppRadioButton(
                    selected = opcion == seleccionada,
                    onClick = null,
                    habilitado = habilitado,
                )
                // The weight takes the remaining width and pushes the optional detail text to the
                // end of the row.
                AppText(
                    text = etiqueta(opcion),
                    style = AppTheme.typography.bodyMedium,
                    color = cs.onSurface,
                    modifier = Modifier.weight(1f),
                )
                // The detail text is drawn only when a detalle function is given.
                detalle?.let {
                    AppText(
                        text = it(opcion),
                        style = AppTheme.typography.labelMedium,
                        color = cs.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
