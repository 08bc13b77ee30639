#!/usr/bin/env bash
# The start: builds, starts the replacement payment backend (stubs/) on https://localhost:8443,
# then the example host, which reads "action [json array]" lines from standard input.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests process-test-classes
java @target/backend.args &
backend=$!
trap 'kill $backend' EXIT
java @target/example.args
