/*
 * Draws a client search made of a text field, an optional "Buscando…" line and the list of
 * suggestions. All three come from CambiarClienteDialogState. The composable only reports edits
 * through onBuscar and picks through onElegir, so the caller runs the search and fills the
 * results. The file also exposes fechaSoloDia as a String extension that passes its receiver to
 * the plain function of the same name.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/**
 * Buscador de cliente: el campo de búsqueda y, debajo, las sugerencias que trae [buscador];
 * un clic en una sugerencia la elige.
 */
@Composable
fun BuscadorClienteReasignar(
    buscador: CambiarClienteDialogState,
    onBuscar: (String) -> Unit,
    onElegir: (ClienteSugerenciaUiModel) -> Unit,
) {
    val cs = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // The field shows buscador.busqueda, so typed text appears only after the caller updates
        // the state in response to onBuscar.
        AppTextField(
            value = buscador.busqueda,
            onValueChange = onBuscar,
            placeholder = "Buscar por nombre, negocio, NIT o teléfono",
            modifier = Modifier.fillMaxWidth(),
        )
        // The loading line is drawn above the suggestions, and suggestions that are already in the
        // state stay visible while a search runs.
        if (buscador.cargandoBusqueda) {
            AppText("Buscando…", color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall)
        }
        // Every suggestion is composed at once in a plain Column. Nothing limits how many are
        // drawn, and the whole row is the click target.
        buscador.sugerencias.forEach { s ->
            Column(
                Modifier.fillMaxWidth().clickable { onElegir(s) }.padding(vertical = Dimens.spaceSmall),
            ) {
                AppText(s.nombreCompleto, color = cs.onSurface, style = AppTheme.typography.bodyMedium)
                // listOfNotNull drops null fields and the filter drops blank ones. If nothing is
                // left, the second line is not drawn at all. For example, nombreNegocio null, nit
                // "" and telefono "1234" give just "1234".
                listOfNotNull(s.nombreNegocio, s.nit, s.telefono).filter { it.isNotBlank() }
                    .takeIf { it.isNotEmpty() }
                    ?.let { AppText(it.joinToString(" · "), color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall) }
            }
        }
    }
}

/** [fechaSoloDia] como extensión, para los textos que la llaman sobre la fecha. */
fun String.fechaSoloDia(): String = fechaSoloDia(this)
