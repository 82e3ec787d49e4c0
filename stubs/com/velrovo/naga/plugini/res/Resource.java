// Stand-in for the host SDK's plug-in resource table: looks names up in the package PluginX was given.
package com.velrovo.naga.plugini.res;

import android.content.Context;

public class Resource {
    private final Context context;

    public Resource(Context context) {
        this.context = context;
    }

    public Type id() {
        return new Type("id");
    }

    public Type layout() {
        return new Type("layout");
    }

    public Type string() {
        return new Type("string");
    }

    public Type drawable() {
        return new Type("drawable");
    }

    public class Type {
        private final String type;

        Type(String type) {
            this.type = type;
        }

        public int idOf(String name) {
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        }
    }
}
