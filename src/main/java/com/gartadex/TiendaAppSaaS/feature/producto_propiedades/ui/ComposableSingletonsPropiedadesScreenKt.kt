/*
 * Provides the content blocks for the property list screen. These are an empty Modifier slot, a
 * "Nueva propiedad" row with an add icon, the "Cancelar" and "Entendido" labels, and three
 * whole-screen samples that render PropiedadesContent in detail, create and edit modes. The simple
 * blocks are single instances from composableLambdaInstance. Each sample builds a
 * PropiedadesUiState from propiedadesEjemplo() and passes permisosPreview. It then hands
 * PropiedadesContent a panelDetalle lambda made with rememberComposableLambda, since that lambda
 * captures the local state and so cannot be a shared singleton. Every block works out whether its
 * inputs changed, runs or skips its group, and brackets the work with trace events when tracing is
 * on.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadOpcionResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.PropiedadPanelMode
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.TipoDatoPropiedad
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon_ww6aTOc
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText_ryoPdCg

internal object ComposableSingletonsPropiedadesScreenKt {
    /**
     * Modifier content that emits nothing. When it runs, only the optional trace start and end
     * happen, so whoever uses it gets an empty slot.
     */
    internal val `lambda$1326976031`: Function3<Modifier, Composer, Int, Unit> = composableLambdaInstance(
        1326976031,
        false
    ) { _: Modifier, composer: Composer, changed: Int ->
        sourceInformation(composer, "CN(it):PropiedadesScreen.kt#gejmcx")
        // Uses the same mask 17 and expected value 16 as the row blocks. Since the body has no UI,
        // skipping here only avoids the trace calls.
        if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1326976031,
                    changed,
                    -1,
                    "com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.ComposableSingletons\$PropiedadesScreenKt.lambda\$1326976031.<anonymous> (PropiedadesScreen.kt:88)"
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function3<Modifier, Composer, Int, Unit>

    /**
     * Row content for the new-property action. The icon, a small spacer and then the label are
     * emitted in that order, which puts the icon before the text.
     */
    internal val `lambda$-1630442365`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1630442365,
        false
    ) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C136@8407L64,137@8488L41,138@8546L26:PropiedadesScreen.kt#gejmcx")
        if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1630442365,
                    changed,
                    -1,
                    "com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.ComposableSingletons\$PropiedadesScreenKt.lambda\$-1630442365.<anonymous> (PropiedadesScreen.kt:136)"
                )
            }
            // There is no content description because the "Nueva propiedad" text emitted after it
            // names the action.
            AppIcon_ww6aTOc(
                AppIcons.add,
                null,
                Modifier.size(Dimens.smallIconSize),
                0L,
                composer,
                48,
                8
            )
            Spacer(Modifier.width(Dimens.spaceSmall), composer, 0)
            AppText_ryoPdCg(
                "Nueva propiedad",
                null,
                0L,
                null,
                null,
                0,
                0,
                null,
                null,
                0,
                composer,
                6,
                1022
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Cancel label for this screen, separate from the identically worded blocks held by the form
     * panel's object.
     */
    internal val `lambda$779700222`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        779700222,
        false
    ) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C186@12379L19:PropiedadesScreen.kt#gejmcx")
        if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    779700222,
                    changed,
                    -1,
                    "com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.ComposableSingletons\$PropiedadesScreenKt.lambda\$779700222.<anonymous> (PropiedadesScreen.kt:186)"
                )
            }
            AppText_ryoPdCg(
                "Cancelar",
                null,
                0L,
                null,
                null,
                0,
                0,
                null,
                null,
                0,
                composer,
                6,
                1022
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Acknowledgement label "Entendido". Like the others, it ignores its RowScope and only emits
     * text.
     */
    internal val `lambda$-375836862`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -375836862,
        false
    ) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C216@14295L20:PropiedadesScreen.kt#gejmcx")
        if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -375836862,
                    changed,
                    -1,
                    "com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.ComposableSingletons\$PropiedadesScreenKt.lambda\$-375836862.<anonymous> (PropiedadesScreen.kt:216)"
                )
            }
            AppText_ryoPdCg(
                "Entendido",
                null,
                0L,
                null,
                null,
                0,
                0,
                null,
                null,
                0,
                composer,
                6,
                1022
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Detail-mode sample. It builds a state showing the first sample property and its options. It
     * then lays out PropiedadesContent with a PropiedadDetallePanel in the panel slot.
     */
    internal val `lambda$-131654709`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -131654709,
        false
    ) { composer: Composer, changed: Int ->
        sourceInformation(
            composer,
            "C242@15507L120,242@15442L185:PropiedadesScreen.kt#gejmcx"
        )
        // changed = 2 means no forced run, so the composer may skip, and the sample state is then
        // not rebuilt.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -131654709,
                    changed,
                    -1,
                    "com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.ComposableSingletons\$PropiedadesScreenKt.lambda\$-131654709.<anonymous> (PropiedadesScreen.kt:239)"
                )
            }
            // items.first() below needs propiedadesEjemplo() to return at least one element; an
            // empty list would throw NoSuchElementException.
            val items = propiedadesEjemplo()
            // A null opciones on the first item falls back to an empty list, so detalleOpciones
            // always gets a non-null value.
            val state = PropiedadesUiState(
                items = items,
                isOnline = true,
                panelMode = PropiedadPanelMode.DETALLE,
                detalleId = 1L,
                detalle = items.first(),
                detalleOpciones = items.first().opciones ?: emptyList()
            )
            // panelDetalle is remembered per composition, not a singleton, because it captures
            // state. In the final Int, 0xc00 (6 shifted left by 9, bits 10 and 11) fills the
            // fourth argument's slot. The state's stability value sits unshifted and the
            // permissions' value is shifted 6 for the third argument.
            PropiedadesContent(
                state = state,
                actions = PropiedadesActions(),
                permisos = permisosPreview,
                panelDetalle = rememberComposableLambda(
                    385623695,
                    true,
                    { modifier: Modifier, composer: Composer, changed: Int ->
                        sourceInformation(
                            composer,
                            "CN(modifier)243@15533L84:PropiedadesScreen.kt#gejmcx"
                        )
                        // dirty starts from the caller's flags. When bits 1 and 2 are both clear,
                        // the caller has not said whether modifier changed, so the composer is
                        // asked and 4 (changed) or 2 (same) is recorded.
                        var dirty = changed
                        if ((changed and 6) == 0) {
                            dirty = dirty or if (composer.changed(modifier)) 4 else 2
                        }
                        // Example: changed = 16 with an unchanged modifier gives dirty = 18, and
                        // 18 and 19 = 18, so the body may be skipped. A changed modifier gives
                        // dirty = 20, and 20 and 19 = 16, so it runs.
                        if (composer.shouldExecute((dirty and 19) != 18, dirty and 1)) {
                            if (isTraceInProgress()) {
                                traceEventStart(
                                    385623695,
                                    dirty,
                                    -1,
                                    "com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.ComposableSingletons\$PropiedadesScreenKt.lambda\$-131654709.<anonymous>.<anonymous> (PropiedadesScreen.kt:243)"
                                )
                            }
                            // The state's stability occupies the lowest slot, permissions are
                            // shifted 3 and callbacks 6. dirty shifted 9 and masked with 0x1c00
                            // moves modifier's bits 1 to 3 into bits 10 to 12, the fourth
                            // argument's slot; dirty = 4 becomes 0x800.
                            PropiedadDetallePanel(
                                state = state,
                                permisos = permisosPreview,
                                callbacks = PropiedadDetalleCallbacks(),
                                modifier = modifier,
                                composer,
                                PropiedadesUiState.`$stable` or (PropiedadFilaPermisos.`$stable` shl 3) or
                                    (PropiedadDetalleCallbacks.`$stable` shl 6) or (0x1c00 and (dirty shl 9)),
                                0
                            )
                            if (isTraceInProgress()) {
                                traceEventEnd()
                            }
                        } else {
                            composer.skipToGroupEnd()
                        }
                    },
                    composer,
                    54
                ) as Function3<Modifier, Composer, Int, Unit>,
                composer,
                0xc00 or PropiedadesUiState.`$stable` or (PropiedadFilaPermisos.`$stable` shl 6),
                0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    /**
     * Create-mode sample. No detalle is set, and the form is prefilled with a LISTA-type property
     * named "SABOR" with two option texts, shown through PropiedadFormPanel in the panel slot.
     */
    internal val `lambda$1504213240`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1504213240,
        false
    ) { composer: Composer, changed: Int ->
        sourceInformation(
            composer,
            "C254@16168L97,254@16103L162:PropiedadesScreen.kt#gejmcx"
        )
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1504213240,
                    changed,
                    -1,
                    "com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.ComposableSingletons\$PropiedadesScreenKt.lambda\$1504213240.<anonymous> (PropiedadesScreen.kt:252)"
                )
            }
            // Only items, isOnline, panelMode and form are given; every other field keeps its
            // PropiedadesUiState default.
            val state = PropiedadesUiState(
                items = propiedadesEjemplo(),
                isOnline = true,
                panelMode = PropiedadPanelMode.CREAR,
                form = PropiedadFormState(
                    nombre = "SABOR",
                    tipoDato = TipoDatoPropiedad.LISTA,
                    activa = true,
                    opcionesTexto = listOf("VAINILLA", "FRESA")
                )
            )
            PropiedadesContent(
                state = state,
                actions = PropiedadesActions(),
                permisos = permisosPreview,
                panelDetalle = rememberComposableLambda(
                    -1763735372,
                    true,
                    { modifier: Modifier, composer: Composer, changed: Int ->
                        sourceInformation(
                            composer,
                            "CN(modifier)255@16194L61:PropiedadesScreen.kt#gejmcx"
                        )
                        // Same change check as in the detail sample: when the caller has not said
                        // whether modifier changed, composer.changed decides between 4 and 2.
                        var dirty = changed
                        if ((changed and 6) == 0) {
                            dirty = dirty or if (composer.changed(modifier)) 4 else 2
                        }
                        if (composer.shouldExecute((dirty and 19) != 18, dirty and 1)) {
                            if (isTraceInProgress()) {
                                traceEventStart(
                                    -1763735372,
                                    dirty,
                                    -1,
                                    "com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.ComposableSingletons\$PropiedadesScreenKt.lambda\$1504213240.<anonymous>.<anonymous> (PropiedadesScreen.kt:255)"
                                )
                            }
                            // Here modifier is the third argument, so dirty shifted 6 and masked
                            // with 0x380 moves its bits 1 to 3 into bits 7 to 9; dirty = 2 becomes
                            // 0x80. The callbacks' stability is shifted 3.
                            PropiedadFormPanel(
                                state = state,
                                callbacks = PropiedadFormCallbacks(),
                                modifier = modifier,
                                composer,
                                PropiedadesUiState.`$stable` or (PropiedadFormCallbacks.`$stable` shl 3) or
                                    (0x380 and (dirty shl 6)),
                                0
                            )
                            if (isTraceInProgress()) {
                                traceEventEnd()
                            }
                        } else {
                            composer.skipToGroupEnd()
                        }
                    },
                    composer,
                    54
                ) as Function3<Modifier, Composer, Int, Unit>,
                composer,
                0xc00 or PropiedadesUiState.`$stable` or (PropiedadFilaPermisos.`$stable` shl 6),
                0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    /**
     * Edit-mode sample. The first sample property serves both as the detail and, through toForm(),
     * as the form. The detail options are replaced by three fixed entries.
     */
    internal val `lambda$1647140240`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1647140240,
        false
    ) { composer: Composer, changed: Int ->
        sourceInformation(
            composer,
            "C269@16919L97,269@16854L162:PropiedadesScreen.kt#gejmcx"
        )
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1647140240,
                    changed,
                    -1,
                    "com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.ComposableSingletons\$PropiedadesScreenKt.lambda\$1647140240.<anonymous> (PropiedadesScreen.kt:264)"
                )
            }
            // As in the detail sample, first() requires a non-empty list from
            // propiedadesEjemplo().
            val items = propiedadesEjemplo()
            val propiedad = items.first()
            // The three options all use propiedadId = 1 and are ordered 0, 1, 2. Only the first
            // sets colorHex; the other two leave it to the constructor's default.
            val state = PropiedadesUiState(
                items = items,
                isOnline = true,
                panelMode = PropiedadPanelMode.EDITAR,
                detalleId = 1L,
                detalle = propiedad,
                form = propiedad.toForm(),
                detalleOpciones = listOf(
                    PropiedadOpcionResponse(1, propiedadId = 1, etiqueta = "S", orden = 0, colorHex = "#E53935FF"),
                    PropiedadOpcionResponse(2, propiedadId = 1, etiqueta = "M", orden = 1),
                    PropiedadOpcionResponse(3, propiedadId = 1, etiqueta = "L", orden = 2)
                )
            )
            // Same PropiedadesContent call shape as the other two samples, with 0xc00 in the panel
            // slot's bits.
            PropiedadesContent(
                state = state,
                actions = PropiedadesActions(),
                permisos = permisosPreview,
                panelDetalle = rememberComposableLambda(
                    -875018924,
                    true,
                    { modifier: Modifier, composer: Composer, changed: Int ->
                        sourceInformation(
                            composer,
                            "CN(modifier)270@16945L61:PropiedadesScreen.kt#gejmcx"
                        )
                        var dirty = changed
                        if ((changed and 6) == 0) {
                            dirty = dirty or if (composer.changed(modifier)) 4 else 2
                        }
                        if (composer.shouldExecute((dirty and 19) != 18, dirty and 1)) {
                            if (isTraceInProgress()) {
                                traceEventStart(
                                    -875018924,
                                    dirty,
                                    -1,
                                    "com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.ComposableSingletons\$PropiedadesScreenKt.lambda\$1647140240.<anonymous>.<anonymous> (PropiedadesScreen.kt:270)"
                                )
                            }
                            // Same flag layout as the create sample: the state unshifted, the
                            // callbacks shifted 3 and the modifier moved into bits 7 to 9.
                            PropiedadFormPanel(
                                state = state,
                                callbacks = PropiedadFormCallbacks(),
                                modifier = modifier,
                                composer,
                                PropiedadesUiState.`$stable` or (PropiedadFormCallbacks.`$stable` shl 3) or
                                    (0x380 and (dirty shl 6)),
                                0
                            )
                            if (isTraceInProgress()) {
                                traceEventEnd()
                            }
                        } else {
                            composer.skipToGroupEnd()
                        }
                    },
                    composer,
                    54
                ) as Function3<Modifier, Composer, Int, Unit>,
                composer,
                0xc00 or PropiedadesUiState.`$stable` or (PropiedadFilaPermisos.`$stable` shl 6),
                0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>
}
