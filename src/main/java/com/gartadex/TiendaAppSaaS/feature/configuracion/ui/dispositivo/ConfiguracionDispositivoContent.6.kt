package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Body of the device settings screen: the scrollable column with its heading and
// texts, the editable fields in one or two columns depending on the available
// width, and the animated bar that appears when the settings are dirty.
@Composable
private fun ConfiguracionDispositivoBody(
    state: ConfiguracionDispositivoUiState,
    actions: ConfiguracionDispositivoActions,
    ty: Typography,
    cs: ColorScheme,
    draft: PreferenciasDispositivoDraft,
    boxScope: BoxWithConstraintsScope,
) {
    // Fixed breakpoint. At 1000.dp or wider the fields and the company card sit side by side;
    // below that they stack.
    val dosColumnas = boxScope.maxWidth >= 1000.dp
    val dirty = state.isDirty

    // When the settings are dirty, the bottom padding grows to 88.dp. This lets the last fields
    // scroll clear of the action bar that then covers the bottom edge.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(
                start = Dimens.spaceExtraLarge * 2,
                end = Dimens.spaceExtraLarge * 2,
                top = Dimens.spaceExtraLarge,
                bottom = if (dirty) 88.dp else Dimens.spaceExtraLarge * 2,
            ),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
    ) {
        Column {
            AppText(
                text = "Este dispositivo",
                style = ty.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = cs.onSurface,
            )
            AppText(
                text = "Preferencias de esta terminal. No cambian nada en las demás cajas.",
                style = ty.bodyMedium,
                color = cs.onSurfaceVariant,
            )
        }

        if (dosColumnas) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                verticalAlignment = Alignment.Top,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                ) {
                    EditablesContent(state, draft, actions)
                }
                // With weights 1 and 1.2, the company card gets 1.2/2.2 (about 55%) of the width
                // left after spacing, and the editable fields get the rest.
                Column(modifier = Modifier.weight(1.2f)) {
                    ConfigEmpresaCard(state, actions.onReintentarEmpresa)
                }
            }
        } else {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            ) {
                EditablesContent(state, draft, actions)
            }
            // In the stacked layout the card sits directly in the outer column, so the outer
            // spacing separates it from the fields.
            ConfigEmpresaCard(state, actions.onReintentarEmpresa)
        }
    }

    // Emitted after the scrolling column so it draws on top of the content. The align modifier
    // comes from boxScope because this function has no Box receiver of its own.
    AnimatedVisibility(
        modifier = with(boxScope) { Modifier.align(Alignment.BottomEnd) },
        visible = dirty,
        enter = slideInVertically { fullHeight -> slideInInitialOffset(fullHeight) },
        exit = slideOutVertically { fullHeight -> slideOutTargetOffset(fullHeight) },
    ) {
        AnimatedActionsBar(actions)
    }
}
