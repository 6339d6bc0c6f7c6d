package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Body of the ticket printing card: header plus the grouping and cash drawer switches.
@Composable
private fun ColumnScope.ImpresionTicketCardContent(
    draft: PreferenciasDispositivoDraft,
    onDraft: (PreferenciasDispositivoDraft) -> Unit,
) {
    Column(
        modifier = Modifier.padding(Dimens.SpaceExtraLarge + Dimens.SpaceSmall),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        ) {
        CardHeader(AppIcons.Print, "Impresión del ticket",
            "Ajusta cómo se imprimen los ítems en el ticket de venta.")
        // The callback is remembered with both onDraft and draft as keys, so it is rebuilt
        // whenever the draft changes. A callback keyed only on onDraft would copy a stale draft
        // and undo the other fields edited since.
        FilaSwitch(
            titulo = "Agrupar por departamento y categoría",
            detalle = "Ordena los ítems por departamento y categoría para facilitar el despacho, sin imprimir encabezados. " +
                "Solo afecta la impresión, no el orden guardado ni el enviado.",
            checked = draft.agruparTicketPorCategoria,
            onChange = remember(onDraft, draft) {
                { checked -> onDraft(draft.copy(agruparTicketPorCategoria = checked)) }
            },
        )
        // This switch uses the same keyed callback for the same reason.
        FilaSwitch(
            titulo = "Abrir cajón en operaciones de efectivo",
            detalle = "Abre el cajón de dinero al cobrar, al registrar gastos, movimientos, traslados y abonos en efectivo de tu turno. " +
                "Silencioso: si no hay cajón no pasa nada. Requiere un cajón conectado a la impresora.",
            checked = draft.abrirCajonAlCobrar,
            onChange = remember(onDraft, draft) {
                { checked -> onDraft(draft.copy(abrirCajonAlCobrar = checked)) }
            },
        )
    }
}

/**
 * Only sonidoHabilitado changes. Every other field comes from the draft passed in, so the caller
 * must pass the current draft or newer edits are lost.
 */
private fun sonidoDraftChanged(
    actions: ConfiguracionDispositivoActions,
    draft: PreferenciasDispositivoDraft,
    checked: Boolean,
) {
    actions.onDraft(
        draft.copy(
            sonidoHabilitado = checked,
        ),
    )
}

@Composable
private fun NivelVolumenLabel(nivel: NivelVolumen) {
    AppText(nivel.label)
}
