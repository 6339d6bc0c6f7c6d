/*
 * Lists the four states of the app's update check.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.perfil

enum class EstadoVersionApp { VERIFICANDO, AL_DIA, HAY_NUEVA, SIN_VERIFICAR }
