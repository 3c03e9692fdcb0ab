#!/usr/bin/env bash
# Puts each AAR's classes on the class path (target/classes) and makes R.java and
# target/resources.ap_ from src/main/res and the AARs' resources with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r
res=() pkgs=()
for aar in $T/aar/*.aar; do
	dir=$T/aar-x/$(basename "$aar" .aar)
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
		done
	fi
	[ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
	pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
	[ -n "$pkg" ] && pkgs+=("$pkg")
done
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
# The stand-in server's https certificate for api.foursquare.com, trusted by the tests.
[ -f $T/stub.jks ] || keytool -genkeypair -alias stub -keyalg RSA -dname CN=api.foursquare.com \
	-ext SAN=dns:api.foursquare.com -validity 3650 -keystore $T/stub.jks -storepass changeit -keypass changeit
