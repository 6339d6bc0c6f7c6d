package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor

// Card with the "new item" form: title, line error, items tab and action buttons.
@Composable
fun CompraLineasPanel(
    state: CompraUiState,
    items: CompraItemsCallbacks,
    fila: CompraFilaCallbacks,
    callbacks: CompraLineasCallbacks,
    bloqueado: Boolean,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Keyed on callbacks, so a new callbacks instance resets this flag to false.
    var mostrarFila by remember(callbacks) { mutableStateOf(false) }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // Panel agregación
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.surface)
                .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.large)
                .padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            AppText("Nuevo item", style = ty.titleSmall, fontWeight = FontWeight.SemiBold, color = cs.onSurface)

            // Shown only while lineaError is non-null; nothing is rendered otherwise.
            state.lineaError?.let { ErrorGuardado(it) }

            CompraItemsTab(state = state, bloqueado = bloqueado, callbacks = items)

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            ) {
                // Both actions are disabled together whenever bloqueado is true.
                AppTextButton(
                    onClick = remember(callbacks) { { mostrarFila = true } },
                    enabled = !bloqueado,
                    content = { AppText("+ Agregar fila") },
                )
                // Lines of type BONIFICACION_GRUPAL get no add button; only the row button
                // remains.
                if (state.lineaForm.tipoLinea != "BONIFICACION_GRUPAL") {
                    // Enabled follows bloqueado alone; while isSavingLinea is true the label is
                    // swapped for an 18 dp spinner, but the button stays clickable unless
                    // bloqueado is also set.
                    AppButton(
                        onClick = callbacks.onAgregar,
                        enabled = !bloqueado,
                        content = {
                            if (state.isSavingLinea) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                            else AppText("Agregar item a la orden")
                        },
                    )
                }
            }
        }

    }
}
