package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Paleta de colores elegible (emoji y nombre mostrados en su chip). */
data class Palette(val emoji: String, val nombre: String)

/** Tarjeta de impresión del ticket: agrupar por categoría y abrir el cajón al cobrar. */
@Composable
internal fun ImpresionTicketCardDesktop(
    draft: PreferenciasDispositivoDraft,
    onDraft: (PreferenciasDispositivoDraft) -> Unit,
) {
    AppElevatedCard {
        ImpresionTicketCardContent(draft, onDraft)
    }
}

/** Preferencias editables de esta terminal: tema, impresión del ticket y sonido. */
@Composable
internal fun EditablesContent(
    state: ConfiguracionDispositivoUiState,
    draft: PreferenciasDispositivoDraft,
    actions: ConfiguracionDispositivoActions,
) {
    state.modoTema?.let { TemaCard(it, actions.onModoTema) }
    if (state.conImpresora) ImpresionTicketCardDesktop(draft, actions.onDraft)
    if (state.conSonido) SonidoCard(draft, actions)
}

/** La barra entra desde abajo: desplazamiento inicial igual a su alto. */
internal fun slideInInitialOffset(fullHeight: Int): Int = fullHeight

internal fun slideOutTargetOffset(fullHeight: Int): Int = fullHeight

/** Barra de acciones que aparece con cambios sin guardar. */
@Composable
internal fun AnimatedActionsBar(actions: ConfiguracionDispositivoActions) {
    Row(
        Modifier.padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppButton(onClick = actions.onGuardar) { AppText("Guardar cambios") }
    }
}
