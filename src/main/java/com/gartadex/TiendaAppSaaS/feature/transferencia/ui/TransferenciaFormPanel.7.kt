package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Displays the heading and the list of items added to a transfer,
// or a hint when none have been added.
@Composable private fun ItemsAgregadosPanel(
    form: TransferenciaFormState,
    thumbs: Map<Long, String>,
    aritmetica: AritmeticaDecimal,
    bloqueado: Boolean,
    onQuitar: (Int) -> Unit,
) {
    val cs = AppTheme.colorScheme
    Column(Modifier.fillMaxSize()) {
        // The count is added only when at least one line exists.
        AppText(
            if (form.lineas.isEmpty()) "Ítems agregados"
            else "Ítems agregados (${form.lineas.size})",
            fontWeight = FontWeight.SemiBold,
            style = AppTheme.typography.titleSmall,
            color = cs.onSurface,
            modifier = Modifier.padding(
                start = Dimens.SpaceExtraLarge, top = Dimens.SpaceLarge,
                end = Dimens.SpaceExtraLarge, bottom = Dimens.SpaceMedium,
            ),
        )
        if (form.lineas.isEmpty()) {
            PanelHint(AppIcons.Inventory2, "Aún no has agregado ítems a la transferencia")
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    horizontal = Dimens.SpaceLarge, vertical = Dimens.SpaceSmall,
                ),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Each row's key joins productoId and varianteId, so one product can appear once
                // per variant, but the same pair must never occur twice or LazyColumn rejects the
                // duplicate key. Thumbnails are looked up by productoId alone, so all variants
                // share one, and a missing entry passes null.
                items(
                    items = form.lineas,
                    key = { "${it.productoId}-${it.varianteId}" },
                ) { linea ->
                    LineaAgregadaRow(
                        linea = linea,
                        aritmetica = aritmetica,
                        thumbKey = thumbs[linea.productoId],
                        onQuitar = {
                            onQuitar(
                                form.lineas.indexOfFirst {
                                    // The index is searched when the row is clicked, not captured
                                    // when it is drawn, so removal hits the line's current
                                    // position after earlier removals shift the list; no match
                                    // yields -1.
                                    it.productoId == linea.productoId &&
                                        it.varianteId == linea.varianteId
                                },
                            )
                        },
                        deshabilitado = bloqueado,
                    )
                }
            }
        }
    }
}
